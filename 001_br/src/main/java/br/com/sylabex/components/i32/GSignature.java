/*
 * Represents a signature field on a form page: its area, pen and shadow colours, and one
 * FieldObject holding data id, description and properties. The area comes from one of three binary
 * record layouts or from XML, each followed by TransformUnits, or from setup, which builds a
 * runtime-added field from a frame in 1/72 units. setSignField then scales the area back to 1/72
 * units and hands it, the params and the added flag to a SignField, which draw passes on to the
 * DrawContext. Most FieldBase methods do nothing or return empty values, apart from exposing the
 * single field.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.cff.CffFieldProperties;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsData;

import com.pelvaren.javaforms.esignatures.SignField;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

import org.w3c.dom.Node;

public class GSignature extends RainierObject implements FieldBase
{
   /**
    * The one field reported by getFieldCount and getFieldByIndex.
    */
   private FieldObject field;
   private Rect        area;
   private int         penColour;
   private int         shadowColour;
   /**
    * Offset handed to lc.readHeapText to fetch the description.
    */
   private int         descOffset;
   /**
    * Handed to LoadElementIds after a binary read; the first layout sets it to 0.
    */
   private int         elementIDOffset;
   private SignField   signField;
   /**
    * Set true only by setup, and passed on to the SignField by setSignField.
    */
   private boolean     isAdded;

   /**
    * First layout: short data id, area, pen and shadow colours, description offset, with no
    * element-id offset.
    */
   static final class GSignature1
   {
      public static short size() { return 30; }

      private static void load (GSignature me, LoadContext lc)
      {
         me.field.setDataId(lc.getShort());
         me.area.read(lc);
         me.penColour = lc.getInt();
         me.shadowColour = lc.getInt();
         me.descOffset = lc.getInt();
         me.elementIDOffset = 0;
      }
   }

   /**
    * Adds an int element-id offset, four bytes more than the first layout (34 against 30).
    */
   static final class GSignature2
   {
      public static short size() { return 34; }

      private static void load (GSignature me, LoadContext lc)
      {
         me.field.setDataId(lc.getShort());
         me.area.read(lc);
         me.penColour = lc.getInt();
         me.shadowColour = lc.getInt();
         me.descOffset = lc.getInt();
         me.elementIDOffset = lc.getInt();
      }
   }

   /**
    * Widens the data id from short to int, two bytes more than the second layout (36 against 34).
    */
   static final class GSignature3
   {
      public static short size() { return 36; }

      private static void load (GSignature me, LoadContext lc)
      {
         me.field.setDataId(lc.getInt());
         me.area.read(lc);
         me.penColour = lc.getInt();
         me.shadowColour = lc.getInt();
         me.descOffset = lc.getInt();
         me.elementIDOffset = lc.getInt();
      }
   }

   public GSignature()
   {
      area = new Rect();
      isAdded = false;
      field = new FieldObject(this);
   }

   public void setup(Rectangle2D frame, String params)
   {
      // Uses -1 as data id, the same value given to CffDataProperties below.
      field.setDataId( -1 );

      // Convert from 1/72 units to 1/1000 units.
      int fromUnits = 72;
      int toUnits   = 1000;

      // Example: x 72 and width 144 give x1 216, which the scaling below turns into left 1000 and
      // right 3000.
      double x0 = frame.getX ();
      double y0 = frame.getY ();
      double x1 = x0 + frame.getWidth();
      double y1 = y0 + frame.getHeight();

      // Math.round before the cast rounds to the nearest unit instead of truncating, so 1 point
      // (13.89) becomes 14.
      area.left   = (int) Math.round (x0 * toUnits / fromUnits);
      area.top    = (int) Math.round (y0 * toUnits / fromUnits);
      area.right  = (int) Math.round (x1 * toUnits / fromUnits);
      area.bottom = (int) Math.round (y1 * toUnits / fromUnits);

      field.setDescription( "AddedSig" );

      CffFieldProperties fieldProperties = new CffFieldProperties();
      fieldProperties.setNewSignatureEditMode();
      fieldProperties.m_formatAddInfo = params;
      field.setProperties(fieldProperties);

      CffDataProperties datumProperties = new CffDataProperties(-1);
      datumProperties.m_MutexGroup    = "";
      datumProperties.setData( new ClsData() );
      field.setDatum(datumProperties);

      isAdded = true;
   }

   public SignField getSignField()
   {
      return signField;
   }

   public
   void setSignField (SignField sf)
   {
      // sf must not be null, since initialize is called on it at once; call setup or a reader
      // first so area and params are filled.
      signField = sf;

      // getParams yields null when no format info was set, and that null is passed on as is.
      signField.initialize(getParams());

      Rectangle r = new Rectangle ();
      {
         // Convert from 1/1000 units to 1/72 units.
         int fromUnits = 1000;
         int toUnits   = 72;

         // Reverses setup's scaling; width and height come from the edge differences, so left 1000
         // and right 3000 scale a span of 2000.
         r.x      = I32.MulDiv32 (area.left,  toUnits, fromUnits);
         r.y      = I32.MulDiv32 (area.top,   toUnits, fromUnits);
         r.width  = I32.MulDiv32 (area.right - area.left, toUnits, fromUnits);
         r.height = I32.MulDiv32 (area.bottom - area.top, toUnits, fromUnits);
      }
      signField.setArea(r);

      signField.setAdded (isAdded);
   }

   public String getParams()
   {
      // Empty format info is treated like missing, so callers get either non-empty text or null.
      String result = null;

      CffFieldProperties fieldProperties = field.getProperties();
      if ( fieldProperties != null
        && fieldProperties.m_formatAddInfo != null
        && fieldProperties.m_formatAddInfo.length() > 0)
      {
         result = fieldProperties.m_formatAddInfo;
      }

      return result;
   }

   public boolean isAdded()
   {
      return isAdded;
   }

   @Override
   public void draw(DrawContext dc, Rect clip)
   {
      // signField stays null until setSignField is called, and is passed as is.
      dc.renderSignature (area.left,
                          area.top,
                          area.right,
                          area.bottom,
                          signField);
   }


   @Override
   short getID () { return 28; }

   @Override
   boolean intersect (Rect r) { return area.intersects (r); }

   @Override
   int getBottom() { return area.bottom; }

   /**
    * id selects the layout: 12, 20 and 28 load the first, second and third; any other value loads
    * nothing but still converts the area and reads the description.
    */
   @Override
   public short read(LoadContext lc, short id) {
      switch (id)
      {
         case 12: GSignature1.load (this, lc); break;
         case 20: GSignature2.load (this, lc); break;
         case 28: GSignature3.load (this, lc); break;
      }

      area.left   = lc.TransformUnits(area.left);
      area.top    = lc.TransformUnits(area.top);
      area.right  = lc.TransformUnits(area.right);
      area.bottom = lc.TransformUnits(area.bottom);

      String description = lc.readHeapText(descOffset);
      // With no description the read reports 0 and the element ids are not loaded.
      if (description == null) {
        return 0;
      }
      field.setDescription( description );
      LoadElementIds(elementIDOffset);

      return 1;
   }

   @Override
   public boolean read (XSource source, Node node)
   {
      // The XML form has no heap offsets: the description is taken straight from its attribute.
      field.setDataId(XmlUtil.getAttribute (node, "dataid", 0));
      area.read (source, XmlUtil.getSingleNode (node, "area"));
      penColour = XmlUtil.getAttribute (node, "pencolor", 0);
      shadowColour = XmlUtil.getAttribute (node, "shadowcolor", 0);
      field.setDescription( XmlUtil.getAttribute (node, "description") );

      area.left = source.TransformUnits(area.left);
      area.top = source.TransformUnits(area.top);
      area.right = source.TransformUnits(area.right);
      area.bottom = source.TransformUnits(area.bottom);

      return true;
   }


   // Utils ===================================================================

   private void LoadElementIds(int elementIDOffset)
   {
   }


   // FieldBase interface =====================================================

   @Override
   public FieldBase queryFieldBase() { return this; }

   @Override
   public void changeTextColor (FieldObject field, Color newColor) {}

   @Override
   public boolean consumesEnter (FieldObject field) { return false; }

   @Override
   public boolean contains (FieldObject field, int x, int y) { return false; }

   @Override
   public void drawFastFill (FieldObject field, DrawContext dc, Rect clip) {}

   @Override
   public void editUpdate (FieldObject field, Container parent) {}

   @Override
   public boolean isDisplayable (FieldObject field) { return false; }

   @Override
   public boolean isEditable (FieldObject field) { return false; }

   @Override
   public void fillArea (FieldObject field, Graphics2D g2d) {}

   @Override
   public void focusGained (FieldObject field, FocusEvent e) {}

   @Override
   public void focusLost (FieldObject field, FocusEvent e, boolean isDatumChanged) {}

   @Override
   public ActionListener getActionListener (FieldObject field) { return null; }

   @Override
   public int getAlignment (FieldObject field) { return 0; }

   /**
    * Only index 0 is valid; the assert checks this only when assertions are enabled, otherwise any
    * index returns the same field.
    */
   @Override
   public FieldObject getFieldByIndex (short pos) { assert pos == 0; return field; }

   @Override
   public short getFieldCount () { return 1; }

   @Override
   public GFont getFont (FieldObject field) { return null; }

   @Override
   public int getLinesMax (FieldObject field) { return 0; }

   @Override
   public JPanel getTarget (FieldObject field) { return null; }

   @Override
   public JPanel getTargetAdjusted (FieldObject field) { return null; }

   @Override
   public TextBlock getTextBlock () { return null; }

   @Override
   public Color getTextColor (FieldObject field) { return null; }

   @Override
   public int getTextHeight (FieldObject field, int i) { return 0; }

   @Override
   public void reduceFont (FieldObject field) {}

   @Override
   public int testFit (FieldObject field, String str) { return 0; }

   @Override
   public void restoreFont (FieldObject field) {}

   @Override
   public void setData (FieldObject field, String data) {}

   @Override
   public void detachField (FieldObject field) {}

   @Override
   public boolean shouldVerify () { return false; }

   /**
    * The colours keep the ints read from the stream or XML; draw does not use them.
    */
   public int getPenColor () { return penColour; }
   public int getShadowColor () { return shadowColour; }
}
