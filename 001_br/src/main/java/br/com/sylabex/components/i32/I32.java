/*
 * Central table of the binary format's numeric record ids, with helpers for reading them. Each
 * record kind has several versioned ids, and the short aliases name the newest one. The ObjectType
 * enum ties each newest id to a drawing priority and to a RainierObject class it can create
 * reflectively. RecordType lists every known version with its byte size, taken from the matching
 * class's size(), and the object type it belongs to, so queryObjectType can map any version of a
 * record to one ObjectType. The rest are file signatures, CFF record ids, brush and enum codes,
 * and small number and colour conversion helpers.
 */
package br.com.sylabex.components.i32;

import java.awt.Color;

public final class I32
{

	// ///////////////////////////////////////////////////
	// Object types
	// ///////////////////////////////////////////////////

	public static final short gDeath = 0x0000;

	// Group 3 - Non text objects

	public static final short gLine1 = 0x0001;
	public static final short gRect = 0x0002;

	// Group 4 - Images

	public static final short gBitmap1 = 0x0003;

	// Group 5 - Text

	public static final short gText1 = 0x0004;
	public static final short gBar = 0x0005;

	// Group 6 - Targets

	public static final short gData1 = 0x0006;
	public static final short gFont = 0x0007;

	// Group 1 - control records

	public static final short gRelease = 0x0008;

	// Group 4 (more)

	public static final short gBitmap2 = 0x0009;
	public static final short gData2 = 0x000A;
	public static final short gBitmap3 = 0x000B;

	// Group 6 (more)

	public static final short gSignature1 = 0x000C;
	public static final short gInline1 = 0x000D;
	public static final short gInline2 = 0x000E;
	public static final short gRoundRect = 0x000F;

	// Group 4 (more)

	public static final short gImageData1 = 0x0010;

	// group 5
	public static final short gText2 = 0x0011;

	// group 6
	public static final short gData3 = 0x0012;
	public static final short gInline3 = 0x0013;
	public static final short gSignature2 = 0x0014;
	public static final short gImageData2 = 0x0015;

	// group 1
	public static final short gUid1 = 0x0016;

	// group 5
	public static final short gText3 = 0x0017;

	// group 6
	public static final short gFieldMod1 = 0x0018;
	public static final short gData4 = 0x0019;
	public static final short gArc = 0x001A;

	// group 6
	public static final short gData5 = 0x001B;
	public static final short gSignature3 = 0x001C;

	// group 6
	public static final short gInline4 = 0x001D;

	// group 4
	public static final short gImageData3 = 0x001E;

	// group 6
	public static final short gFieldMod2 = 0x001F;

	// group 1
	public static final short gUid2 = 0x0020;
	public static final short gUid3 = 0x0021;

	// group 6
	public static final short gFieldMod3 = 0x0022;
	public static final short gImageData4 = 0x0023;

	// group 3 - non text objects
	public static final short gLine2 = 0x0024;

	// group 6
	public static final short gData6 = 0x0025;
	public static final short gData7 = 0x0026;

	// Current versions of each object type
	public static final short gBitmap = gBitmap3;
	/**
	 * Each alias points at the newest version of its record kind. ObjectType entries use these
	 * same ids, so an older id such as gText1 is resolved only through RecordType.
	 */
	public static final short gText = gText3;
	public static final short gData = gData7;
	public static final short gInline = gInline4;
	public static final short gSignature = gSignature3;
	public static final short gImageData = gImageData4;
	public static final short gFieldMod = gFieldMod3;
	public static final short gUid = gUid3;
	public static final short gLine = gLine2;

	// ///////////////////////////////////////////////////
	// File format
	// ///////////////////////////////////////////////////

	public static final short UFFSIG = 0x6445; // signature for uncompressed,
												// unencrypted file format
	public static final short CDDSIG = 0x644F; // the header file have this
												// signature (CDD - Coded
												// Definition Document)
	public static final short CFFSIG_OLD = 0x2000; // signature for CFF V1.0 (2
													// byte objids)
	public static final short CFFSIG = 0x2001; // signature for CFF V2.0 (4 byte
												// object ids)

	// ///////////////////////////////////////////////////
	// CFF file format defines
	// ///////////////////////////////////////////////////

	public static final short CFF_FORMINFO = 0x0201;
	public static final short CFF_FORMPAGE = 0x0202;
	public static final short CFF_FIELDPROPERTIES = 0x0203;
	public static final short CFF_PAGEDATUM = 0x0204;
	public static final short CFF_FORMDATUM = 0x0205;
	/**
	 * CFF_FORMJUMP and the three style ids below use 0x01 in the high byte, where the other CFF
	 * ids use 0x02.
	 */
	public static final short CFF_FORMJUMP = 0x0106;
	public static final short CFF_VIRTUALFORMDATUM = 0x0207;
	public static final short CFF_APPDATUM = 0x0208;
	public static final short CFF_VIRTUALAPPDATUM = 0x0209;
	public static final short CFF_STYLE = 0x0110;
	public static final short CFF_DATUMSTYLE = 0x0111;
	public static final short CFF_FIELDSTYLE = 0x0112;

	// ///////////////////////////////////////////////////
	// Cff modifiers
	// ///////////////////////////////////////////////////

	public static final short VERSION = 0x0007;
	public static final short SCRAMBLE = 0x0001;
	public static final short FILEFLAGS = 0x0001;
	public static final short LUID_LEN = 0x0028; // LUID length, 40 bytes

	public static final short BRUSH_HOLLOW = 0;
	public static final short BRUSH_SOLID = 1;
	public static final short BRUSH_HATCHED = 2;

	/**
	 * These aliases reuse the CFF record ids under the g-prefixed naming used for object types, so
	 * both names compare equal.
	 */
	public static final short gFormInfo = CFF_FORMINFO;
	public static final short gFormPage = CFF_FORMPAGE;
	public static final short gFieldProperties = CFF_FIELDPROPERTIES;
	public static final short gPageData = CFF_PAGEDATUM;
	public static final short gFormData = CFF_FORMDATUM;
	public static final short gFormJumps = CFF_FORMJUMP;
	public static final short gVirtualFormData = CFF_VIRTUALFORMDATUM;
	public static final short gAppData = CFF_APPDATUM;
	public static final short gVirtualAppData = CFF_VIRTUALAPPDATUM;
	public static final short gCFFStyle = CFF_STYLE;
	public static final short gDatumStyle = CFF_DATUMSTYLE;
	public static final short gFieldStyle = CFF_FIELDSTYLE;

	// previous versions
	public static final short gPAGEDATUM_V11 = 0x0104;
	/**
	 * Ids of older CFF record versions; each differs from its current counterpart, for example
	 * 0x0105 against CFF_FORMDATUM's 0x0205.
	 */
	public static final short gFORMDATUM_V11 = 0x0105;
	public static final short gVIRTUALFORMDATUM_V11 = 0x0107;
	public static final short gAPPDATUM_V11 = 0x0108;
	public static final short gVIRTUALAPPDATUM_V11 = 0x0109;
	public static final short gFORMINFO_V12 = 0x0101;
	public static final short gFORMPAGE_V12 = 0x0102;
	public static final short gFIELDPROPERTIES_V12 = 0x0103;

	/**
	 * One entry per object kind, keyed by the newest record id for that kind. Several kinds share
	 * a priority value, and the class is what construct() instantiates.
	 */
	public enum ObjectType
	{
		/**
		 * Death carries gDeath and no class, so construct() on it returns null and queryObjectType
		 * never returns it.
		 */
		Release(gRelease, (short) 0, GRelease.class), CompositionInfo(gUid3, (short) 0, GUid.class), Font(gFont, (short) 0, GFont.class), FieldModifier(
				gFieldMod3, (short) 0, GFieldMod.class), Rectangle(gRect, (short) 1, GRect.class), RoundRectangle(gRoundRect, (short) 1,
				GRoundRect.class), Line(gLine2, (short) 2, GLine.class), Bar(gBar, (short) 3, GBarCode.class), Bitmap(gBitmap3, (short) 4,
				GBitmap.class), BitmapTarget(gImageData4, (short) 4, GImageData.class), Text(gText3, (short) 5, GText.class), TextTarget(gData7,
				(short) 6, GData.class), Inline(gInline4, (short) 6, GInline.class), SignatureTarget(gSignature3, (short) 7, GSignature.class), Death(
				gDeath, (short) 0, null);

		private final short _ident;
		private final short _priority;
		/**
		 * Raw Class, cast to RainierObject by construct(); null only for Death.
		 */
		private final Class _constructor;

		private ObjectType(short ident, short priority, Class constructor)
		{
			_ident = ident;
			_priority = priority;
			_constructor = constructor;
		}

		public short ident()
		{
			return _ident;
		}

		public short priority()
		{
			return _priority;
		}

		/**
		 * Creates a fresh instance through the class's no-argument constructor. Returns null for
		 * Death, and also when reflection throws InstantiationException or IllegalAccessException
		 * (after printing the stack trace), so callers must handle null.
		 */
		RainierObject construct()
		{
			if (_constructor != null)
				try
				{
					return (RainierObject) _constructor.newInstance();
				}
				catch (InstantiationException e)
				{
					e.printStackTrace();
				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
			return null;
		}

		public Class constructor()
		{
			return _constructor;
		}
	}

	/**
	 * Maps any known record id, current or older, to its ObjectType; returns null for gDeath and
	 * for ids listed nowhere.
	 */
	public static final ObjectType queryObjectType(short id)
	{
		// Checked first because Death's ident is gDeath, so the loop below would otherwise return
		// Death instead of null.
		if (id == I32.gDeath)
			return null;

		// match on the current object identifiers first
		for (ObjectType obj : ObjectType.values())
		{
			// Only newest-version ids match here, as ObjectType idents are the current aliases.
			if (obj.ident() == id)
				return obj;
		}

		// then on every known record version
		for (RecordType rec : RecordType.values())
		{
			// Older ids land here: 0x0004 (gText1) matches no ObjectType ident but matches
			// RecordType.Text1, giving ObjectType.Text, while 0x0017 (gText3) already matched
			// above.
			if (rec.id == id)
				return rec.obj;
		}

		return null;
	}

	// Every record version with its size and the object type it maps to
	enum RecordType
	{
		// FORMINFO
		Release(gRelease, (short) GRelease.size(), ObjectType.Release), Uid1(gUid1, (short) GUid.GUid1.size(), ObjectType.CompositionInfo), Uid2(
				gUid2, (short) GUid.GUid2.size(), ObjectType.CompositionInfo), Uid3(gUid3, (short) GUid.GUid3.size(), ObjectType.CompositionInfo), Font(
				gFont, (short) GFont.size(), ObjectType.Font), FieldMod1(gFieldMod1, (short) GFieldMod.GFieldMod1.size(),
				ObjectType.FieldModifier), FieldMod2(gFieldMod2, (short) GFieldMod.GFieldMod2.size(), ObjectType.FieldModifier), FieldMod3(
				gFieldMod3, (short) GFieldMod.GFieldMod3.size(), ObjectType.FieldModifier),
		// FORMPAGE
		Rect(gRect, (short) GRect.size(), ObjectType.Rectangle), RoundRect(gRoundRect, (short) GRoundRect.size(), ObjectType.RoundRectangle), Line1(
				gLine1, (short) GLine.GLine1.size(), ObjectType.Line), Line2(gLine2, (short) GLine.GLine2.size(), ObjectType.Line), Bar(gBar,
				(short) GBarCode.size(), ObjectType.Bar), Bitmap1(gBitmap1, (short) GBitmap.GBitmap1.size(), ObjectType.Bitmap), Bitmap2(gBitmap2,
				(short) GBitmap.GBitmap2.size(), ObjectType.Bitmap), Bitmap3(gBitmap3, (short) GBitmap.GBitmap3.size(), ObjectType.Bitmap), ImageData1(
				gImageData1, (short) GImageData.GImageData1.size(), ObjectType.BitmapTarget), ImageData2(gImageData2, (short) GImageData.GImageData2
				.size(), ObjectType.BitmapTarget), ImageData3(gImageData3, (short) GImageData.GImageData3.size(), ObjectType.BitmapTarget), ImageData4(
				gImageData4, (short) GImageData.GImageData4.size(), ObjectType.BitmapTarget), Text1(gText1, (short) GText.GText1.size(),
				ObjectType.Text), Text2(gText2, (short) GText.GText2.size(), ObjectType.Text), Text3(gText3, (short) GText.GText3.size(),
				ObjectType.Text), Data1(gData1, (short) GData.GData1.size(), ObjectType.TextTarget), Data2(gData2, (short) GData.GData2.size(),
				ObjectType.TextTarget), Data3(gData3, (short) GData.GData3.size(), ObjectType.TextTarget), Data4(gData4, (short) GData.GData4
				.size(), ObjectType.TextTarget), Data5(gData5, (short) GData.GData5.size(), ObjectType.TextTarget), Data6(gData6,
				(short) GData.GData6.size(), ObjectType.TextTarget), Data7(gData7, (short) GData.GData7.size(), ObjectType.TextTarget), Inline1(
				gInline1, (short) GInline.GInline1.size(), ObjectType.Inline), Inline2(gInline2, (short) GInline.GInline2.size(), ObjectType.Inline), Inline3(
				gInline3, (short) GInline.GInline3.size(), ObjectType.Inline), Inline4(gInline4, (short) GInline.GInline4.size(), ObjectType.Inline), Signature1(
				gSignature1, (short) GSignature.GSignature1.size(), ObjectType.SignatureTarget), Signature2(gSignature2, (short) GSignature.GSignature2
				.size(), ObjectType.SignatureTarget), Signature3(gSignature3, (short) GSignature.GSignature3.size(), ObjectType.SignatureTarget),;

		/**
		 * Each size comes from the record class's static size() and is narrowed to short when the
		 * enum is initialised.
		 */
		RecordType(short id, short size, ObjectType obj)
		{
			this.id = id;
			this.size = size;
			this.obj = obj;
		}

		public short getId()
		{
			return id;
		}

		public ObjectType getObj()
		{
			return obj;
		}

		public short getSize()
		{
			return size;
		}

		/**
		 * id and size are fixed per version, while obj groups all versions of one kind under a
		 * single ObjectType.
		 */
		private final short id;
		private final short size;
		private final ObjectType obj;
	}

	/**
	 * <b>MulDiv </b> multiply and divide
	 * 
	 * @param unit
	 * @param targetUnits
	 * @param sourceUnits
	 * @return unit * targetUnits / sourceUnits, rounded
	 */
	public final static int MulDiv32(int unit, int targetUnits, int sourceUnits)
	{
		// Multiplies and divides in float, then rounds halves toward positive infinity:
		// MulDiv32(5, 1, 2) is 2.5f and returns 3, and MulDiv32(100, 1440, 1000) gives 144. A zero
		// sourceUnits yields infinity or NaN rather than an exception, which Math.round turns into
		// Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
		return Math.round(((float) unit * (float) targetUnits) / (float) sourceUnits);
	}

	public enum ScalingModeType
	{
		/**
		 * dummy takes ordinal 0, so scaleNormal has ordinal 1 and scaleFit ordinal 4.
		 */
		dummy, scaleNormal, scaleWidth, scaleHeight, scaleFit
	};

	public enum appearanceType
	{
		appearanceFlat, appearance3D
	};

	/**
	 * <b>RGBTABLESIZE </b>
	 * 
	 * @param colourcount
	 * @return colourcount * 4 (bytes per table entry)
	 */
	public static int RGBTABLESIZE(int colourcount)
	{
		// Each palette entry takes four bytes, so 256 colours need 1024 bytes.
		return colourcount * 4;
	}

	/**
	 * Converts a colour stored as an integer with blue in the high byte and
	 * red in the low byte (BGR) into a java.awt.Color.
	 * 
	 * @param icolor
	 * @return java.awt.Color built from the lowest three bytes of icolor
	 */
	public static Color intToColor(int icolor)
	{
		// Padding with six zeros guarantees at least six hex digits even for 0, whose hex string
		// is just "0".
		String sColor = "000000" + Integer.toHexString(icolor);
		// lpos indexes the last digit. The three two-digit slices below read the lowest byte
		// first, so the byte order is reversed into RRGGBB.
		int lpos = sColor.length() - 1;
		// Worked case: icolor 0x0000FF gives "000000ff" and lpos 7, with slices "ff", "00", "00",
		// so "#ff0000" (red). Only the last six digits are read, so a negative value's high byte
		// is ignored.
		sColor = "#" + sColor.substring(lpos - 1, lpos + 1) + sColor.substring(lpos - 3, lpos - 1) + sColor.substring(lpos - 5, lpos - 3);
		// Color.decode parses the # prefix as hex, giving an opaque colour.
		return Color.decode(sColor);
	}

}
