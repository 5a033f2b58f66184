/*
 * Plays the balloon digit test on Robolectric. round waits for the count-down to fill the six-cell
 * grid and for the digits to hide, then returns the question cells ordered by value, which is the
 * order they must be tapped. Taps go through the grid's item click, and the main looper is
 * advanced to play out explosions, fly-offs and round changes. The tests check cell flags, the
 * score line, the brain age and when restart is refused.
 */
package cn.solrelin.application.memorytest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.solrelin.application.memorytest.Play;
import cn.solrelin.application.memorytest.R;
import cn.solrelin.application.memorytest.dataitem.DigitItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivity_digitTest {

	private TestActivity_digit a;

	private GridView grid() {
		return (GridView) a.findViewById(R.id.gv);
	}

	private DigitItem cell(int position) {
		// Each cell's DigitItem comes from the grid adapter; as the tests assert, flag 2 marks a
		// question balloon, 3 one that is exploding, and 0 one that has popped.
		return (DigitItem) grid().getAdapter().getItem(position);
	}

	private String bottom() {
		return Play.text(a, R.id.tvBottom);
	}

	/** Waits out the count-down and the 700 ms the digits show; returns the question cells in ascending order. */
	private List<Integer> round() throws Exception {
		Play.until(() -> grid().getAdapter() != null && grid().getAdapter().getCount() == 6);
		Play.after(700);
		List<Integer> questions = new ArrayList<Integer>();
		for (int i = 0; i < 6; i++)
			if (cell(i).getFlag() == 2)
				questions.add(i);
		// Sorting by value gives the order the balloons must be popped in.
		questions.sort(Comparator.comparingInt(i -> cell(i).getValue()));
		return questions;
	}

	private void tap(int position) {
		shadowOf(grid()).performItemClick(position);
		// after(0) runs the messages the click posted for now.
		Play.after(0);
	}

	private void playRight(List<Integer> questions) {
		for (int position : questions) {
			tap(position);
			Play.after(500);
		}
	}

	@Test
	public void aRoundPlayedRightPopsEachBalloonAndLeadsToTheNextRound() throws Exception {
		a = Play.open(R.id.btFirst);
		List<Integer> questions = round();
		assertTrue(questions.size() == 3 || questions.size() == 4);

		tap(questions.get(0));
		Play.after(100);
		assertEquals(3, cell(questions.get(0)).getFlag());
		tap(questions.get(1));
		// This is checked without advancing the clock, so the first balloon is still exploding.
		assertEquals("a tap while a balloon explodes is ignored", 2, cell(questions.get(1)).getFlag());
		Play.after(400);
		assertEquals(0, cell(questions.get(0)).getFlag());

		playRight(questions.subList(1, questions.size()));
		assertEquals("1/10\nRight: 1\nWrong: 0", bottom());
		// 600 ms after the last balloon the grid empties for the next count-down.
		Play.after(600);
		assertEquals(0, grid().getAdapter().getCount());
		round();
		assertEquals("2/10\nRight: 1\nWrong: 0", bottom());
	}

	@Test
	public void aWrongTapSendsTheBalloonsOffAndCountsTheRoundWrong() throws Exception {
		a = Play.open(R.id.btFirst);
		List<Integer> questions = round();
		int empty = 0;
		// A value of -1 marks a cell with no balloon.
		while (cell(empty).getValue() != -1)
			empty++;
		tap(empty);
		assertEquals("a tap on an empty cell is ignored", "1/10\nRight: 0\nWrong: 0", bottom());

		// Tapping the largest value first is a wrong tap.
		tap(questions.get(questions.size() - 1));
		assertEquals("1/10\nRight: 0\nWrong: 1", bottom());
		// The balloons fly off for 3 s, then the grid clears for the next count-down.
		Play.after(3000);
		assertEquals(0, grid().getAdapter().getCount());
		round();
		assertEquals("2/10\nRight: 0\nWrong: 1", bottom());
	}

	@Test
	public void aGameEndsWithTheBrainAgeOfItsScore() throws Exception {
		a = Play.open(R.id.btFirst);
		for (int i = 1; i < 10; i++) {
			List<Integer> questions = round();
			// Tapping the second-smallest first loses each of these nine rounds; 3 s waits out the
			// fly-off.
			tap(questions.get(1));
			Play.after(3000);
		}
		List<Integer> questions = round();
		playRight(questions);
		assertEquals("10/10\nRight: 1\nWrong: 9", bottom());
		Play.after(1000);
		assertEquals(0, grid().getAdapter().getCount());
		TextView age = (TextView) a.findViewById(R.id.tvshowage_digit);
		assertEquals(View.VISIBLE, age.getVisibility());
		// One 3-balloon round right scores 8, one 4-balloon round 10: 120 - score.
		assertEquals("Brain age " + (questions.size() == 3 ? 112 : 110) + " years",
				age.getText().toString());
	}

	@Test
	public void restartFromThePopupIsRefusedDuringTheCountDown() throws Exception {
		a = Play.open(R.id.btFirst);
		playRight(round());
		Play.after(600);
		// After the round, restart is refused during the next count-down.
		Play.restartRefusedThenBack(a, R.id.restart_digit);

		List<Integer> questions = round();
		assertEquals("2/10\nRight: 1\nWrong: 0", bottom());
		tap(questions.get(0));
		PopupWindow popup = Play.restart(a, R.id.restart_digit);
		// Mid-round the restart is accepted at once and the grid empties.
		assertFalse(popup.isShowing());
		assertEquals(0, grid().getAdapter().getCount());
		// The explosion that the tap set going goes with the old round.
		Play.after(500);
		assertEquals(0, grid().getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvTime).getVisibility());
		round();
		assertEquals("1/10\nRight: 0\nWrong: 0", bottom());
	}
}
