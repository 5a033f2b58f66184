/*
 * Plays the odd-picture test on Robolectric. After the count-down shows four slots, helpers read
 * each slot's PictureItem by reflection, find the odd one by its flag, and tap it or the next
 * slot, advancing the main looper 5 s while the answer plays out. The tests check the rotations
 * and swapped colours of the pictures, the right and wrong marks, the brain age from time and
 * wrong answers, and when taps and restarts are refused.
 */
package cn.solrelin.application.memorytest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.solrelin.application.memorytest.Play;
import cn.solrelin.application.memorytest.R;
import cn.solrelin.application.memorytest.dataitem.PictureItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivity_pictureTest {

	/**
	 * Slots and marks pair up by index: MARKS[i] shows the result of tapping SLOTS[i].
	 */
	private static final int[] SLOTS = { R.id.layoutPic1, R.id.layoutPic2, R.id.layoutPic3, R.id.layoutPic4 };
	private static final int[] MARKS = { R.id.tvpicone, R.id.tvpictwo, R.id.tvpicthree, R.id.tvpicfour };

	private TestActivity_picture a;

	private String text(int id) {
		return Play.text(a, id);
	}

	private void countDown() throws Exception {
		Play.until(() -> a.findViewById(R.id.layPicBack).getVisibility() == View.VISIBLE);
	}

	private PictureItem picture(int slot) throws Exception {
		// The picture is the private item field of the slot's first child view.
		return (PictureItem) Play.get(((ViewGroup) a.findViewById(SLOTS[slot])).getChildAt(0), "item");
	}

	private int odd() throws Exception {
		for (int slot = 0; slot < 4; slot++)
			if (picture(slot).isDifFlag())
				return slot;
		throw new AssertionError("no odd picture");
	}

	/** Taps a slot and lets the answer play out. */
	private void tap(int slot) {
		a.findViewById(SLOTS[slot]).performClick();
		Play.after(5000);
	}

	private void answer(int questions, int wrong) throws Exception {
		// (odd + 1) % 4 is always another slot, so the first wrong answers are wrong.
		for (int i = 0; i < questions; i++)
			tap(i < wrong ? (odd() + 1) % 4 : odd());
	}

	private int mark(int slot) {
		return shadowOf(a.findViewById(MARKS[slot]).getBackground()).getCreatedFromResId();
	}

	@Test
	public void tenAnswersShowTheBrainAge() throws Exception {
		a = Play.open(R.id.btFourth);
		countDown();
		assertEquals("1/10", text(R.id.tvpicbottom));
		Set<Float> degrees = new HashSet<Float>();
		List<Integer> colors = null;
		for (int slot = 0; slot < 4; slot++) {
			degrees.add(picture(slot).getDegrees());
			if (slot != odd())
				colors = picture(slot).getArrColors();
		}
		// The four pictures show all four rotations, one each.
		assertEquals(Set.of(0f, 90f, 180f, 270f), degrees);
		PictureItem odd = picture(odd());
		List<Integer> swapped = new ArrayList<Integer>(colors);
		// The odd picture is another slot's picture with the colours at rectOne and rectTwo
		// swapped; assertNotEquals makes sure the swap changed a colour.
		swapped.set(odd.getRectOne(), colors.get(odd.getRectTwo()));
		swapped.set(odd.getRectTwo(), colors.get(odd.getRectOne()));
		assertNotEquals(colors, swapped);
		assertEquals(swapped, odd.getArrColors());

		int slot = odd();
		a.findViewById(SLOTS[slot]).performClick();
		assertEquals(View.VISIBLE, a.findViewById(MARKS[slot]).getVisibility());
		assertEquals(R.drawable.picright, mark(slot));
		Play.after(5000);
		assertEquals("2/10", text(R.id.tvpicbottom));

		answer(9, 0);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.layPicBack).getVisibility());
		// After ten answers the bottom line reads Test result instead of a count.
		assertEquals("Test result", text(R.id.tvpicbottom));
		assertEquals("\n\n\n\nBrain age 20 years", text(R.id.tvtimepic));
	}

	@Test
	public void wrongAnswersAddTimeByTheirCount() throws Exception {
		a = Play.open(R.id.btFourth);
		countDown();
		int slot = (odd() + 1) % 4;
		a.findViewById(SLOTS[slot]).performClick();
		assertEquals(R.drawable.picwrong, mark(slot));
		Play.after(5000);
		// 100 s and 6 wrong: 100 + 6 * 10 = 160, and 160 / 2 - 16 = 64.
		Play.set(a, "lBeginTime", System.currentTimeMillis() - 100000);
		// Five more wrong answers and the first make six.
		answer(9, 5);
		assertEquals("\n\n\n\nBrain age 64 years", text(R.id.tvtimepic));

		Play.restart(a, R.id.restart_picture);
		countDown();
		// 120 s and 3 wrong: 120 + 3 * 4 = 132, and 132 / 2 - 16 = 50.
		Play.set(a, "lBeginTime", System.currentTimeMillis() - 120000);
		// Here three wrong answers add 4 s each, where six added 10 s each, so the penalty per
		// wrong answer grows with their count.
		answer(10, 3);
		assertEquals("\n\n\n\nBrain age 50 years", text(R.id.tvtimepic));
	}

	@Test
	public void aTapWhileAnAnswerPlaysOutIsIgnored() throws Exception {
		a = Play.open(R.id.btFourth);
		countDown();
		int slot = odd(), other = (slot + 1) % 4;
		a.findViewById(SLOTS[slot]).performClick();
		// A tap on another slot while the answer plays out shows no mark.
		a.findViewById(SLOTS[other]).performClick();
		assertEquals(View.INVISIBLE, a.findViewById(MARKS[other]).getVisibility());
		Play.after(5000);
		assertEquals("2/10", text(R.id.tvpicbottom));
	}

	@Test
	public void restartFromThePopupIsRefusedWhileItCountsDownOrAnAnswerPlaysOut() throws Exception {
		a = Play.open(R.id.btFourth);
		// Restart is refused during the first count-down.
		Play.restartRefusedThenBack(a, R.id.restart_picture);

		countDown();
		a.findViewById(SLOTS[odd()]).performClick();
		// Restart is refused while the answer plays out and accepted once the 5 s have passed.
		PopupWindow popup = Play.restart(a, R.id.restart_picture);
		assertTrue("refused while the answer plays out", popup.isShowing());
		Play.after(5000);
		assertEquals("2/10", text(R.id.tvpicbottom));
		popup.getContentView().findViewById(R.id.restart_picture).performClick();
		assertFalse(popup.isShowing());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.layPicBack).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvtimepic).getVisibility());
		countDown();
		assertEquals("1/10", text(R.id.tvpicbottom));
	}
}
