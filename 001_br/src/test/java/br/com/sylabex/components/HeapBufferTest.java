/*
 * Checks that field colours survive a save and load through the heap buffers, and that load
 * ignores streams it does not accept. Also checks that strings written to the heap are read back
 * through the offsets stored in the main data.
 */
package br.com.sylabex.components;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import br.com.sylabex.components.i32.fieldcolor.FieldColorItem;
import br.com.sylabex.components.i32.fieldcolor.FieldColorManager;

class HeapBufferTest {

	@Test
	void fieldColorsRoundTripThroughTheHeapBuffers() {
		FieldColorManager saved = new FieldColorManager();
		saved.add(new FieldColorItem(7, new Color(24, 2, 3)));
		saved.add(new FieldColorItem(9, Color.ORANGE));
		byte[] bytes = saved.save(new ByteArrayOutputStream()).toByteArray();

		// The saved stream starts with byte 4; the next test shows a stream with another leading
		// byte being refused.
		assertEquals(4, bytes[0]);
		FieldColorManager loaded = new FieldColorManager();
		loaded.load(bytes);
		assertEquals(2, loaded.getItems().size());
		assertEquals(7, loaded.getItems().get(0).getIndex());
		assertEquals(new Color(24, 2, 3), loaded.getItems().get(0).getFieldColor());
		assertEquals(Color.ORANGE, loaded.getItems().get(1).getFieldColor());
	}

	@Test
	void foreignOrShortStreamsAreIgnored() {
		FieldColorManager loaded = new FieldColorManager();
		// A three-byte stream is too short and a stream led by 5 is refused; neither adds an item.
		loaded.load(new byte[] { 4, 0, 0 });
		loaded.load(new byte[] { 5, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0 });
		assertTrue(loaded.getItems().isEmpty());
		// An empty manager saves nothing and returns null.
		assertNull(new FieldColorManager().save(new ByteArrayOutputStream()));
	}

	@Test
	void stringsGoIntoTheHeapAndAreReadBackByOffset() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HeapBufferOutput hbo = new HeapBufferOutput(out);
		hbo.putShort((short) 3);
		// Each string puts its heap offset into the main data, as the two getInt calls below show,
		// while the text itself waits until writeHeap.
		hbo.heapWriteString("Buyer");
		hbo.heapWriteString("Seller");
		hbo.putDouble(2.5);
		// Taken before writeHeap, so it marks where the heap starts and lets the reader resolve
		// the offsets.
		int heapStart = out.size();
		hbo.writeHeap();
		HeapBufferInput hbi = new HeapBufferInput(out.toByteArray());
		hbi.setHeapOffset(heapStart);
		assertEquals(3, hbi.getShort());
		int first = hbi.getInt();
		int second = hbi.getInt();
		assertEquals(2.5, hbi.getDouble());
		assertEquals("Buyer", hbi.getStringFromHeap(first));
		assertEquals("Seller", hbi.getStringFromHeap(second));
	}
}
