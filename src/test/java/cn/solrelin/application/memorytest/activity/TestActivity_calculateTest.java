/*
 * Plays the calculation test on Robolectric. Helpers wait for the count-down, read the shown
 * question from its text views, tap an operator button that makes it true or false, and advance
 * the paused main looper past the pause between items. The tests check the score line, the
 * operator images, the brain ages, and when taps and restarts are refused.
 */
package cn.solrelin.application.memorytest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.solrelin.application.memorytest.Play;
import cn.solrelin.application.memorytest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivity_calculateTest {

	private TestActivity_calculate a;

	private String text(int id) {
		return Play.text(a, id);
	}

	private void countDown() throws Exception {
		// The count-down runs on its own threads, so this polls in real time until the item area
		// llParent turns visible.
		Play.until(() -> a.findViewById(R.id.llParent).getVisibility() == View.VISIBLE);
	}

	/** The operator button that makes the shown item true, or, when right is false, one that makes it false. */
	private int operator(boolean right) {
		int first = Integer.parseInt(text(R.id.tv1));
		// tv2 shows the second operand and the result joined by "=": for example "4=12" gives
		// second 4 and result 12.
		String[] rest = text(R.id.tv2).split("=");
		int second = Integer.parseInt(rest[0]), result = Integer.parseInt(rest[1]);
		// For a wrong answer plus is taken, unless the sum already fits, in which case subtract is
		// taken.
		if (!right)
			return first + second == result ? R.id.ibSubtract : R.id.ibPlus;
		// Plus is tried first, so when several operators fit, as with 2, 2 and 4, plus is the one
		// tapped.
		if (first + second == result)
			return R.id.ibPlus;
		if (first - second == result)
			return R.id.ibSubtract;
		if (first * second == result)
			return R.id.ibMultiply;
		return R.id.ibDivide;
	}

	private int shownOperator() {
		// Compares by the resource id the shadow drawable was made from, so the tests can check
		// against R.drawable ids.
		return shadowOf(((ImageView) a.findViewById(R.id.ivOperator)).getDrawable()).getCreatedFromResId();
	}

	/** Answers the next items, the first wrong ones wrong, each followed by its pause or the result. */
	private void answer(int items, int wrong) {
		for (int i = 0; i < items; i++) {
			// i >= wrong makes the first wrong items wrong. The 500 ms covers the 200 ms pause
			// before the next item and, after the last item, the result.
			a.findViewById(operator(i >= wrong)).performClick();
			Play.after(500);
		}
	}

	@Test
	public void thirtyItemsAnsweredRightShowTheBrainAge() throws Exception {
		a = Play.open(R.id.btSecond);
		countDown();
		assertEquals(R.drawable.ask, shownOperator());
		int button = operator(true);
		a.findViewById(button).performClick();
		int[] buttons = { R.id.ibPlus, R.id.ibSubtract, R.id.ibMultiply, R.id.ibDivide };
		int[] rights = { R.drawable.plus_right, R.drawable.subtract_right, R.drawable.multiply_right,
				R.drawable.divide_right };
		for (int i = 0; i < 4; i++)
			if (buttons[i] == button)
				assertEquals(rights[i], shownOperator());
		assertEquals("1/30\nRight: 1\nWrong: 0", text(R.id.tvBottom_calculate));
		// 200 ms later the next item is up and the operator image is back to ask.
		Play.after(200);
		assertEquals(R.drawable.ask, shownOperator());

		answer(29, 0);
		assertEquals("30/30\nRight: 30\nWrong: 0", text(R.id.tvBottom_calculate));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.llParent).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvTestResult).getVisibility());
		assertEquals("Brain age 20 years", text(R.id.tvtestresultage));
	}

	@Test
	public void mistakesAddThreeSecondsEachUpToSevenAndEightGive120() throws Exception {
		a = Play.open(R.id.btSecond);
		countDown();
		a.findViewById(operator(false)).performClick();
		assertEquals(R.drawable.calculate_wrong, shownOperator());
		assertEquals("1/30\nRight: 0\nWrong: 1", text(R.id.tvBottom_calculate));
		Play.after(200);
		// 61 s and 7 mistakes: 61 + 21 = 82 s, and 82 / 2 - 3 = 38.
		Play.set(a, "lBeginTime", System.currentTimeMillis() - 61000);
		// The private start time was set 61 s back by reflection, which fixes the elapsed time
		// without waiting; six more wrong here plus the first make seven mistakes.
		answer(29, 6);
		assertEquals("Brain age 38 years", text(R.id.tvtestresultage));

		Play.restart(a, R.id.restart_calculate);
		countDown();
		answer(30, 8);
		assertEquals("30/30\nRight: 22\nWrong: 8", text(R.id.tvBottom_calculate));
		assertEquals("Brain age 120 years", text(R.id.tvtestresultage));
	}

	@Test
	public void aSecondTapBeforeTheNextItemIsIgnored() throws Exception {
		a = Play.open(R.id.btSecond);
		countDown();
		int right = operator(true);
		a.findViewById(right).performClick();
		// A different operator tapped during the pause must not change the score.
		a.findViewById(right == R.id.ibPlus ? R.id.ibSubtract : R.id.ibPlus).performClick();
		assertEquals("1/30\nRight: 1\nWrong: 0", text(R.id.tvBottom_calculate));
		Play.after(200);
		a.findViewById(operator(true)).performClick();
		assertEquals("2/30\nRight: 2\nWrong: 0", text(R.id.tvBottom_calculate));
	}

	@Test
	public void restartFromThePopupIsRefusedWhileAnswersAreBlocked() throws Exception {
		a = Play.open(R.id.btSecond);
		Play.restartRefusedThenBack(a, R.id.restart_calculate);

		countDown();
		a.findViewById(operator(true)).performClick();
		// Right after an answer, within the pause, restart keeps the popup open.
		PopupWindow popup = Play.restart(a, R.id.restart_calculate);
		assertTrue("refused between items", popup.isShowing());
		Play.after(200);
		popup.getContentView().findViewById(R.id.restart_calculate).performClick();
		assertFalse(popup.isShowing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btTimeSecond).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.llParent).getVisibility());
		countDown();
		assertEquals("0/30\nRight: 0\nWrong: 0", text(R.id.tvBottom_calculate));
	}
}
