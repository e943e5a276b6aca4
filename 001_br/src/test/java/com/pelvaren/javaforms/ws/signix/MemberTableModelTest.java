package com.pelvaren.javaforms.ws.signix;

import static org.junit.jupiter.api.Assertions.*;

import com.pelvaren.javaforms.esignatures.RecipientBase;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/** The signers' table of the Signix dialog. */
class MemberTableModelTest {

	@Test
	void emptySignerListStillGivesColumnClasses() {
		MemberTableModel model = new MemberTableModel(new ArrayList<RecipientBase>());
		assertEquals(Object.class, model.getColumnClass(MemberTableModel.ENABLED_INDEX));
		assertEquals(Object.class, model.getColumnClass(MemberTableModel.EMAIL_INDEX));
	}
}
