/*
 * Plays the colour test on Robolectric. After the count-down shows the question, helpers read the
 * colour of its letters, map it to a colour name, and tap an answer button with or without that
 * name, advancing the main looper 300 ms to the next question. The tests check the score, the
 * clock stopping at the end, the brain age from time and wrong taps, the help page and restarts
 * from the popup.
 */
package cn.solrelin.application.memorytest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.solrelin.application.memorytest.Play;
import cn.solrelin.application.memorytest.R;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivity_colorTest {

	private static final int[] ANSWERS = { R.id.btn_answerone, R.id.btn_answertwo, R.id.btn_answerthree,
			R.id.btn_answerfour, R.id.btn_answerfive, R.id.btn_answersix };

	private TestActivity_color a;

	private String text(int id) {
		return Play.text(a, id);
	}

	private void countDown() throws Exception {
		Play.until(() -> a.findViewById(R.id.layColor).getVisibility() == View.VISIBLE);
	}

	/** The button that names the colour of the question's letters, or, when right is false, another one. */
	private Button button(boolean right) {
		int color = ((TextView) a.findViewById(R.id.tvcolor)).getCurrentTextColor();
		// Any colour not among the five checked is taken as Black.
		String name = color == Color.RED ? "Red" : color == Color.YELLOW ? "Yellow" : color == Color.BLUE ? "Blue"
				: color == Color.GREEN ? "Green" : color == Color.WHITE ? "White" : "Black";
		for (int id : ANSWERS) {
			Button button = (Button) a.findViewById(id);
			// Returns the first button whose label matches the name when right is true, and the
			// first that does not when false.
			if (button.getText().toString().equals(name) == right)
				return button;
		}
		throw new AssertionError("no answer button");
	}

	private void answerRight(int times) {
		for (int i = 0; i < times; i++) {
			button(true).performClick();
			// 300 ms brings the next question and the new score.
			Play.after(300);
		}
	}

	@Test
	public void twentyRightAnswersStopTheClockAndShowTheBrainAge() throws Exception {
		a = Play.open(R.id.btThird);
		countDown();
		// Waiting for the clock to read 00:01 shows that it runs once the count-down ends.
		Play.until(() -> text(R.id.tvshowtime).equals("00:01"));
		assertEquals("0/20", text(R.id.tvBottom_color));

		button(true).performClick();
		assertNotNull(a.findViewById(R.id.tvcolor).getAnimation());
		Play.after(300);
		assertEquals("1/20", text(R.id.tvBottom_color));
		answerRight(19);
		assertEquals("20/20", text(R.id.tvBottom_color));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.layColor).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvTimeColor).getVisibility());
		assertEquals("Brain age 20 years\n\n", text(R.id.tvTimeColor));
		String stopped = text(R.id.tvshowtime);
		// Real time passes for the clock's thread, then due messages run; an unchanged text means
		// the clock stopped.
		Thread.sleep(1200);
		Play.after(0);
		assertEquals(stopped, text(R.id.tvshowtime));
	}

	@Test
	public void wrongTapsDimTheButtonAndAddThreeEachUpTo120() throws Exception {
		a = Play.open(R.id.btThird);
		countDown();
		String question = text(R.id.tvcolor);
		Button wrong = button(false);
		wrong.performClick();
		assertNotNull(wrong.getAnimation());
		// Another wrong tap neither moves the score nor changes the question.
		button(false).performClick();
		Play.after(300);
		assertEquals("0/20", text(R.id.tvBottom_color));
		assertEquals(question, text(R.id.tvcolor));
		// 90 s and 2 wrong taps: 90 / 2 + 6 + 2 * 3 = 57.
		Play.set(a, "lBeginTime", System.currentTimeMillis() - 90000);
		answerRight(20);
		assertEquals("Brain age 57 years\n\n", text(R.id.tvTimeColor));

		Play.restart(a, R.id.restart_color);
		countDown();
		// Four wrong taps come before the twenty right ones; the elapsed time is set after them.
		for (int i = 0; i < 4; i++)
			button(false).performClick();
		// 200 s and 4 wrong taps: 200 / 2 + 11 + 4 * 3 = 123, held at 120.
		Play.set(a, "lBeginTime", System.currentTimeMillis() - 200000);
		answerRight(20);
		assertEquals("Brain age 120 years\n\n", text(R.id.tvTimeColor));
	}

	@Test
	public void theHelpButtonOpensTheHelpPage() throws Exception {
		a = Play.open(R.id.btThird);
		a.findViewById(R.id.btn_help).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		WebActivity help = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		String url = shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals("file:///android_asset/help.html", url);
		// Strips the asset prefix from the URL so help.html can be opened from the assets and its
		// text checked.
		try (InputStream page = help.getAssets().open(url.substring("file:///android_asset/".length()))) {
			// Delimiting on the start of input makes Scanner return the whole page as one token.
			assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("20 right answers"));
		}
	}

	@Test
	public void restartFromThePopupStartsANewCountDownAndClock() throws Exception {
		a = Play.open(R.id.btThird);
		// Restart is refused while the count-down runs.
		Play.restartRefusedThenBack(a, R.id.restart_color);

		countDown();
		answerRight(19);
		Play.until(() -> text(R.id.tvshowtime).equals("00:02"));
		// The last right answer, with its result 300 ms away, goes with the old game.
		PopupWindow popup = Play.menu(a);
		button(true).performClick();
		popup.getContentView().findViewById(R.id.restart_color).performClick();
		assertFalse(popup.isShowing());
		Play.after(300);
		// The empty result text shows that the 20th answer's result never appeared; the new
		// count-down hides the question area.
		assertEquals("", text(R.id.tvTimeColor));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.layColor).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvTimeColor).getVisibility());
		countDown();
		assertEquals("0/20", text(R.id.tvBottom_color));
		// The new clock starts over from zero.
		Play.until(() -> text(R.id.tvshowtime).matches("00:0[01]"));
	}
}
