/*
 * Opens the start screen under Robolectric and goes through its four buttons in turn. For each it
 * checks that the button is shown with its label, that a tap plays the start sound, and that the
 * tap launches the matching test activity.
 */
package cn.solrelin.application.memorytest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.Button;

import cn.solrelin.application.memorytest.activity.TestActivity_calculate;
import cn.solrelin.application.memorytest.activity.TestActivity_color;
import cn.solrelin.application.memorytest.activity.TestActivity_digit;
import cn.solrelin.application.memorytest.activity.TestActivity_picture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void eachButtonPlaysTheStartSoundAndOpensItsTest() throws Exception {
		MainActivity main = Play.startScreen();
		int[] buttons = { R.id.btFirst, R.id.btSecond, R.id.btThird, R.id.btFourth };
		String[] labels = { "Balloon digits", "Calculation", "Colour words", "Odd picture" };
		Class<?>[] tests = { TestActivity_digit.class, TestActivity_calculate.class,
				TestActivity_color.class, TestActivity_picture.class };
		// The activity's private media field is read by reflection to reach the sound the buttons
		// play.
		MediaPlayer start = (MediaPlayer) Play.get(main, "media");
		for (int i = 0; i < 4; i++) {
			Button button = (Button) main.findViewById(buttons[i]);
			assertTrue(button.isShown());
			assertEquals(labels[i], button.getText().toString());
			// Pausing first means isPlaying can only be true if this click started the sound
			// again.
			start.pause();
			button.performClick();
			assertTrue(start.isPlaying());
			assertEquals(tests[i].getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
