package com.pelvaren.javaforms.ws.signix;

import static org.junit.jupiter.api.Assertions.*;

import br.com.sylabex.javaformsapplication.zipform.transaction.SignixSubmission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Signers of earlier Signix submissions for the same property, and their order in the status dialog. */
class SignerHistoryTest {

	private static SignixSubmission submission(String time, String address, String data) {
		SignixSubmission sub = new SignixSubmission(time);
		sub.add(SignixSubmission.Names.ADDRESS, address);
		sub.add(SignixSubmission.Names.DATA, data);
		return sub;
	}

	@Test
	void comparesSignersWithEarlierSubmissionsOfTheAddress() {
		List<SignixSubmission> subs = new ArrayList<SignixSubmission>();
		subs.add(submission("2010-02-25T16:00:00", "123 Main St.", "buyer one=a@example.com;seller one=s@example.com"));
		subs.add(submission("2010-02-26T16:00:00", "9 Other Rd.", "buyer two=x@example.com"));

		SignerHistory history = new SignerHistory(subs, "123 main st.");
		assertTrue(history.foundAddress());
		assertEquals(SignerHistory.Status.MATCH, history.getStatus("buyer one", "a@example.com"));
		assertEquals(SignerHistory.Status.CHANGED, history.getStatus("seller one", "new@example.com"));
		assertEquals(SignerHistory.Status.NEW_ROLE, history.getStatus("buyer two", "x@example.com"));
		assertFalse(new SignerHistory(subs, "1 Nowhere").foundAddress());
	}

	@Test
	void bothTimestampFormsSortNewestFirst() {
		List<SignixSubmission> subs = new ArrayList<SignixSubmission>();
		SignixSubmission older = submission("02/25/2010 04:00:00 PM GMT", "a", "");
		SignixSubmission newer = submission("2030-01-01T10:00:00", "a", "");
		subs.add(older);
		subs.add(newer);
		Collections.sort(subs, Collections.reverseOrder());
		assertSame(newer, subs.get(0));
		assertTrue(older.getTime().getTime() > 0);
	}
}
