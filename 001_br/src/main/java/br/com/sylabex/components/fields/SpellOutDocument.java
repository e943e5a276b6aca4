/*
 * Plain document that receives the spelled-out form of a number. It listens to the source document
 * and creates a `SpellOutWriter` that writes into this document; each of its own listener
 * callbacks forwards to the writer's `insertUpdate`.
 */
package br.com.sylabex.components.fields;

import br.com.sylabex.components.ZipPlainDocument;
import br.com.sylabex.components.i32.FieldObject;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.PlainDocument;

@SuppressWarnings("serial")
public class SpellOutDocument extends PlainDocument implements
DocumentListener {
	public ZipPlainDocument _zipPlainDocument;

	private SpellOutWriter _spellOutWriter;

	public SpellOutDocument(ZipPlainDocument datumDoc, FieldObject field) {
		_zipPlainDocument = datumDoc;
		_zipPlainDocument.addDocumentListener(this);
		_spellOutWriter = new SpellOutWriter(_zipPlainDocument, this, field);
	}

	@Override
	public void changedUpdate(DocumentEvent e) {

		// Change and removal events are handled exactly like insertions, since the writer
		// recomputes everything.
		insertUpdate(e);

	}

	@Override
	public void insertUpdate(DocumentEvent e) {

		_spellOutWriter.insertUpdate(e);
	}

	@Override
	public void removeUpdate(DocumentEvent e) {

		insertUpdate(e);

	}

}
