/*
 * Copies a tree of DMObject nodes, downloaded through WebServices, into a zip file, and rebuilds
 * such a tree on the server from a zip file. Saving walks the tree in preorder and writes each
 * document as an entry whose extra field holds its position, version, version flag and unstripped
 * path. It then adds form files, about.txt and zipArchive.dat, which holds the folder positions
 * gathered during the walk. Loading reads zipArchive.dat first so folder positions are known,
 * parses every entry into a tree of Item nodes keyed by path part, and then creates folders and
 * stores documents from the top down. Each save or load resets webServices and folderPos, which
 * the helpers it calls then read.
 */
package com.norralix.docmanager;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import java.util.Base64;

// saves a document tree to a zip archive and restores it from one;
// folder positions go into zipArchive.dat, per-entry info into the zip extra field

public class Zipper 
{
  /**
   * Owner window for every error dialog shown here.
   */
  private Component parent;
  /**
   * Set at the start of saveArchive and loadArchive; the helpers and Item methods use it for
   * downloads and uploads.
   */
  private WebServices webServices;

  /**
   * Maps folder paths to positions. preorder fills it while saving and writeInfo writes it out;
   * readInfo fills it while loading and Item.parse reads it, where a missing key gives position 0.
   */
  private HashMap<String, Float> folderPos;

  /**
   * Name of the position entry; its presence in a loaded archive also sets isZipArchive.
   */
  private static final String infoName = "zipArchive.dat";
  private static final String aboutName = "about.txt";

  /**
   * True when the loaded archive contains infoName. The top-level item, which is the saved root
   * node, is then skipped and its children go straight into the base folder.
   */
  private boolean isZipArchive; // a zip archive
  /**
   * Reset per save and only incremented, so each renamed duplicate gets a new number across the
   * whole archive.
   */
  private int conflictCount; // conflict counter

  /**
   * Read once per Zipper; Long.parseLong throws NumberFormatException if the resource is not a
   * whole number, which fails construction. Entries above this many bytes are neither uploaded nor
   * parsed as position info.
   */
  private long maxFileSize = Long.parseLong(Resources.getString("DocManager.MaxFileSize"));
  /**
   * Loaded and sorted on first use by acceptFile.
   */
  private String[] exclusions = null;

  public Zipper(Component parent) 
  {
    this.parent = parent;
  }


  // save to zip archive file
  public void saveArchive(DefaultMutableTreeNode root, WebServices ws, File archFile, File[] files, String[] about)
  {
    webServices = ws;
    folderPos = new HashMap<String, Float>();

    // open file and construct streams
    FileOutputStream dest = null;
    try { dest = new FileOutputStream(archFile); }
    catch (FileNotFoundException e)
    {
      JOptionPane.showMessageDialog(parent, Resources.getString("Zipper.FileCreateErr") + " " + e.getLocalizedMessage(), null, JOptionPane.ERROR_MESSAGE);
      return;
    }
    // Closing out at the end also closes dest, so the entry writers below only write to out and
    // never close it.
    ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));

    // iterate through tree, pulling files
    conflictCount = 0;
    // Must run before writeInfo, because this traversal is what fills folderPos.
    preorder(root, out, "", "");

    addFiles(files, out);

    // add about info
    writeAbout(about, out);

    // add info file
    writeInfo(out);

    // close resources
    try { out.close(); }
    catch (IOException e) { e.printStackTrace(); }
  }


  // -----------------------------------------------------------------------------------------------------------
  // preorder traversal
  private void preorder(DefaultMutableTreeNode node, ZipOutputStream out, String path, String realPath)
  {
    // Every user object is cast to DMObject, so any other type throws ClassCastException.
    DMObject dmObject = (DMObject) node.getUserObject();

    // write this file to ziparchive
    if (dmObject.isFileVersion() || dmObject.getVersionCount() <= 1)
    {
      // A version object itself, or an object with at most one version, is written as a single
      // entry at the current path.
      writeEntry(node, out, path, realPath, dmObject);  
    }
    // handle multiple versions
    else
    {
      // An object with several versions becomes a folder named after it, with each version as an
      // entry inside. The versions take the object's position so they reload together, and the
      // cast requires such objects to be DMFile.
      DMFile[] versions = ((DMFile)dmObject).getVersions(webServices);
      // The safe name is used in the visible entry path and the split name in the path stored in
      // the extra field; for "Q1/Q2" these are "Q1Q2/" and "Q1&fsl;Q2/".
      String safeName = stripFileChars(dmObject.toString());
      String splitName = preserveSplit(dmObject.toString());
      for (DMFile version : versions)
      {
        version.setPosition(dmObject.getPosition());
        writeEntry(node, out, path + safeName + "/", realPath + splitName + "/", version);
      }
    }

    // children
    Enumeration children = node.children();
    // Each child gets this node's name appended to both paths, so the root's name becomes the
    // first path part of every entry.
    while(children.hasMoreElements()) 
    {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
      // Dummy children produce neither entries nor a folder position.
      if (child.getUserObject() instanceof DMDummy) continue;

      // non-leaf is a folder
      folderPos.put(realPath + dmObject.toString(), dmObject.getPosition());
      String safeName = stripFileChars(node.toString());
      String splitName = preserveSplit(node.toString());
      preorder(child, out, path + safeName + "/", realPath + splitName + "/");
    }
  }


  // write this entry to the archive
  private void writeEntry(DefaultMutableTreeNode node, ZipOutputStream out, String path, String realPath, DMObject dmObject)
  {
    // An empty string means the object has no content, and the method treats it as a folder.
    String b64Data = dmObject.download(webServices);
    if (b64Data.length() > 0) // file
    {
      byte[] byteData = null;
      try 
      { 
        // The MIME decoder accepts Base64 that is split into lines.
        byteData = Base64.getMimeDecoder().decode(b64Data);
        String safeName = stripFileChars(dmObject.getFullName());
        ZipEntry entry = new ZipEntry(path + safeName);
        // The extra field keeps the unstripped name and realPath, which the loader prefers over
        // the entry name.
        byte[] extraData = getExtraData(dmObject, realPath, "");
        // add extra data
        entry.setExtra(extraData);
        // add to archive
        try
        {
          out.putNextEntry(entry);
          out.write(byteData);
        }
        catch (ZipException ze)
        {
          // add appendage to duplicate entry names
          if (ze.getMessage().contains("duplicate entry"))
          {
            // Only a duplicate-name failure is retried, with the running counter appended to the
            // name; a second "a.txt" in one folder becomes "a.txt1", while its extra field still
            // holds "a.txt".
            ++conflictCount;
            ZipEntry conf = new ZipEntry(path + safeName + conflictCount);
            conf.setExtra(extraData);
            out.putNextEntry(conf);
            out.write(byteData);
          }
          else
          {
            // Any other zip error is printed, and the entry is dropped.
            ze.printStackTrace();
          }
        }
      }
      catch (IOException e) { e.printStackTrace(); }
    }
    else if (node.getChildCount() == 0) // empty folder
    {
      // An empty download that has children writes nothing, since the children's entries already
      // imply the folder. A childless one becomes a directory entry, marked by the trailing slash
      // that ZipEntry.isDirectory checks on load.
      String safeName = stripFileChars(dmObject.getFullName());
      ZipEntry entry = new ZipEntry(path + safeName + "/");
      entry.setExtra(getExtraData(dmObject, realPath, "/"));
      try { out.putNextEntry(entry); }
      catch (IOException e) { e.printStackTrace(); }
    }
  }


  // strip unacceptable filesystem chars from filename
  private String stripFileChars(String text)
  {
    // Removes / \ : * ? " < > |, so "a/b:c.txt" becomes "abc.txt". Two names that differ only in
    // these characters then clash and go through the duplicate handling in writeEntry.
    return text.replaceAll("[/\\\\:*?\"<>|]","");
  }


  // convert "/" to "&fsl;" to preserve filename slashes used in path
  private String preserveSplit(String text)
  {
    // readExtraData undoes this replacement; "a/b" is stored as "a&fsl;b" so that splitting the
    // stored path on "/" keeps it as one part.
    return text.replace("/", "&fsl;");
  }


  // add extra position data into the zip archive
  private static final short zipId = 0x7a4c;
  /**
   * Byte count of the id and length shorts that begin every extra-field block.
   */
  private static final int headerSize = 4;
  /**
   * Bytes after the header, excluding the name: marker int 4, position float 4, version short 2,
   * flag byte 1 and name length short 2.
   */
  private static final int fixedSize = 13;
  /**
   * Marker checked on read to tell these blocks apart from other blocks that use the same id.
   */
  private static final int assurance = 0xacedface;
  private byte[] getExtraData(DMObject file, String realPath, String suffix)
  {
    // For example, realPath "Home/Docs/" and full name "a.txt" give "Home/Docs/a.txt", which is 15
    // UTF-8 bytes, so size is 28 and the array is 32 bytes.
    String name = realPath + preserveSplit(file.getFullName() + suffix);
    byte[] nameData = new byte[0]; // min
    try { nameData = name.getBytes("UTF-8"); }
    catch (UnsupportedEncodingException e) { e.printStackTrace(); }

    int size = fixedSize + nameData.length;
    ByteBuffer bb = ByteBuffer.allocate(headerSize + size);
    // readExtraData must use the same byte order to get the values back.
    bb.order(ByteOrder.LITTLE_ENDIAN); // default is BIG
    bb.putShort(zipId);
    // The block length excludes the 4 header bytes; a name longer than about 32 KB would overflow
    // this short.
    bb.putShort((short) size);
    bb.putInt(assurance);
    bb.putFloat(file.getPosition());
    // Version numbers above 32767 wrap when cast to short.
    bb.putShort((short)file.getVersion());
    bb.put((byte)(file.isFileVersion() ? 1 : 0));
    bb.putShort((short)nameData.length);
    bb.put(nameData);
    return bb.array();
  }


  // read extra data and return the full path and other info; null if not found
  private String[] readExtraData(byte[] extra, float[] pos, int[] ver, boolean[] isVer)
  {
    // The out-parameters are one-element arrays that are filled only when a matching block is
    // found; otherwise they keep their zero defaults and null is returned.
    if (extra == null) return null;

    ByteBuffer bb = ByteBuffer.wrap(extra);
    bb.order(ByteOrder.LITTLE_ENDIAN); // default is BIG
    // Walks the blocks by their stated lengths, so blocks written by other tools are skipped; any
    // length that points past the end stops the search with null.
    while (bb.remaining() >= headerSize) 
    {
      short extraId = bb.getShort();
      short extraSz = bb.getShort();
      if (extraId == zipId && extraSz >= 4 && bb.remaining() >= 4)
      {
        int asr = bb.getInt();
        if (asr == assurance)
        {
          // Nine more bytes are needed for the position, version, flag and name length.
          if (bb.remaining() < fixedSize - 4) return null;
          pos[0] = bb.getFloat();
          ver[0] = (int)bb.getShort();
          isVer[0] = (bb.get() != (byte)0);
          short dataSz = bb.getShort();
          if (dataSz < 0 || dataSz > bb.remaining()) return null;
          byte[] strBytes = new byte[dataSz];
          bb.get(strBytes);
          try 
          {
            String blob = new String(strBytes, "UTF-8");
            // Stored "Home/a&fsl;b.txt" splits into "Home" and "a&fsl;b.txt", which then become
            // "Home" and "a/b.txt". String.split drops trailing empty strings, so a folder path
            // ending in "/" yields no empty last part.
            String[] strData = blob.split("/");
            if (blob.contains("&fsl;"))
            {
              for (int i = 0; i < strData.length; ++i)
              {
                strData[i] = strData[i].replace("&fsl;", "/");
              }
            }
            return strData;
          }
          catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        }
        else // not assurance
        {
          // Skips the rest of a block that has the same id but a different marker.
          int next = bb.position() + extraSz - 4; // assurance int already read
          if (next > bb.limit()) return null;
          bb.position(next);
        }
      }
      else // not one of ours
      {
        int next = bb.position() + extraSz;
        if (extraSz < 0 || next > bb.limit()) return null;
        bb.position(next);
      }
    }

    return null; 
  }


  // add in forms
  private void addFiles(File[] files, ZipOutputStream out)
  {
    // Null means there are no forms. Each file goes under "Forms/" by its bare name, so a second
    // file with the same name makes putNextEntry throw, and that file is skipped with a printed
    // trace.
    if (files == null) return;

    for (File file : files)
    {
      BufferedInputStream bis = null;
      try 
      { 
        out.putNextEntry(new ZipEntry("Forms/" + file.getName()));
        bis = new BufferedInputStream(new FileInputStream(file));
        byte[] buffer = new byte[4096];
        int read = -1;
        // Only the end of the stream returns -1; a zero-byte read just loops again.
        while ((read = bis.read(buffer)) > -1)
        {
          out.write(buffer, 0, read);
        }
      }
      catch (IOException e) { e.printStackTrace(); }
      finally
      {
        if (bis != null) try { bis.close(); } catch (IOException xx) { } 
      }
    }
  }


  // write about info
  private void writeAbout(String[] about, ZipOutputStream out)
  {
    try { out.putNextEntry(new ZipEntry(aboutName)); }
    catch (IOException e) { e.printStackTrace(); }

    // The writer is flushed rather than closed, because closing it would close out before the info
    // entry is written. Lines use the platform line separator and default charset.
    PrintWriter pw = new PrintWriter(out);
    // A null about array throws NullPointerException here.
    for (String str : about)
    {
      pw.println(str);
    }
    pw.flush();
  }


  // write out folder position info
  private void writeInfo(ZipOutputStream out)
  {
    try
    {
      // Written last, after the traversal has filled folderPos.
      out.putNextEntry(new ZipEntry(infoName));
      byte[] nameData = new byte[0];
      for(Map.Entry<String, Float> entry : folderPos.entrySet())
      {
        try { nameData = entry.getKey().getBytes("UTF-8"); }
        catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        // Each record is a big-endian length int, the UTF-8 key and a big-endian float; key "Home"
        // takes 4 + 4 + 4 = 12 bytes. readInfo reads with the same default order.
        ByteBuffer bb = ByteBuffer.allocate(Integer.SIZE/Byte.SIZE + nameData.length + Float.SIZE/Byte.SIZE);
        bb.putInt(nameData.length);
        bb.put(nameData);
        bb.putFloat(entry.getValue());
        out.write(bb.array());
      }
    }
    catch (IOException e) { e.printStackTrace(); }
  }


  // read in folder position info
  private void readInfo(ZipFile zip, ZipEntry entry)
  {
    try
    {
      BufferedInputStream bis = new BufferedInputStream(zip.getInputStream(entry));
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int read = -1;
      while ((read = bis.read(buffer)) > -1)
      {
        // An oversized info entry is abandoned before any parsing, which leaves folderPos empty so
        // that every folder loads with position 0.
        if (bos.size() + (long)read > maxFileSize) { bis.close(); return; }
        bos.write(buffer, 0, read);
      }
      bis.close();
      ByteBuffer bb = ByteBuffer.wrap(bos.toByteArray());
      while (bb.remaining() >= Integer.SIZE/Byte.SIZE) 
      {
        int szStrData = bb.getInt();
        // Stops at a negative length, or at one that leaves no room for the float, and keeps the
        // records read so far.
        if (szStrData < 0 || szStrData > bb.remaining() - Float.SIZE/Byte.SIZE) break;
        byte[] strData = new byte[szStrData];
        bb.get(strData);
        String name = new String(strData, "UTF-8");
        float pos = bb.getFloat();
        folderPos.put(name, pos);
      }
    }
    catch (IOException e) { e.printStackTrace(); }
  }


  // get reasonably accurate total size of archive
  public long getSize(File archFile)
  {
    // Sums the uncompressed sizes and counts any unknown size by reading the entry; on error the
    // partial sum is returned.
    long size = 0;
    try 
    { 
      ZipFile zip = new ZipFile(archFile);
      Enumeration<? extends ZipEntry> entries = zip.entries();
      while(entries.hasMoreElements()) 
      {
          ZipEntry entry = (ZipEntry)entries.nextElement();
          long tmpSize = entry.getSize();
          if (tmpSize == -1) // size unknown -- count it
          {
            tmpSize = getEntrySize(zip, entry);
          }
          size += tmpSize;
      }
      zip.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return size;
  }


  // count the entry size by reading its data
  private long getEntrySize(ZipFile zip, ZipEntry zipEntry)
  {
    // Reads the whole entry and discards the data; an IO error returns the count reached so far.
    int BUFFER = 4096;
    byte[] data = new byte[BUFFER];
    long size = 0;
    try
    {
      BufferedInputStream bis = new BufferedInputStream(zip.getInputStream(zipEntry), BUFFER);
      int count = -1;
      while ((count = bis.read(data, 0, BUFFER)) != -1)
      {
        size += count;
      }
      bis.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

    return size;
  }

  // ===================================================================================================
  // read zip archive
  //

  // loader namespace class
  class Item implements Comparable<Item>
  {
    /**
     * Child items keyed by one path part; the item created in loadArchive is a nameless root whose
     * keys are the first parts of the entry paths.
     */
    private HashMap<String, Item> children = new HashMap<String, Item>();
    /**
     * Children flagged as versions; stays null until the first one is seen.
     */
    private ArrayList<Item> versions;
    /**
     * Set only on items reached as the last part of an entry path.
     */
    private ZipEntry zipEntry;
    private long id;
    private String name;
    private String ext;
    /**
     * Comes from the extra field for leaves and from folderPos for folders.
     */
    private float position;
    private int version;
    private boolean isVersionItem;
    private boolean isVersionCont = false; // has a version as child

    // kick off parse
    void parse(ZipEntry entry)
    {
      // One-element arrays serve as out-parameters for readExtraData.
      float[] refPos = new float[1];
      int[] refVer = new int[1];
      boolean[] refIsVer = new boolean[1];
      String[] parts = readExtraData(entry.getExtra(), refPos, refVer, refIsVer); // get data from extra
      // Entries without a block of ours use their own name, so "Docs/a.txt" gives the parts "Docs"
      // and "a.txt", and position, version and flag stay zero.
      if (parts == null) // no extra data of ours; fall back to the entry name
      {
        parts = entry.getName().split("/");
      }
      // Part 0 names a child of this root, which then continues from depth 1.
      Item child = getChild(parts[0]);
      child.parse(entry, parts, 1, refPos[0], refVer[0], refIsVer[0]);
    }

    void parse(ZipEntry entry, String[] parts, int depth, float filePos, int fileVer, boolean isVer)
    {
      // Once every part is consumed this item is the entry itself; a later entry with the same
      // path overwrites its values.
      if (parts.length == depth) // leaf
      {
        String[] nameext = parseFileName(parts[depth-1]);
        name = nameext[0];
        ext = nameext[1];
        zipEntry = entry;
        position = filePos;
        version = fileVer;
        isVersionItem = isVer;
      }
      else
      {
        name = parts[depth-1];
        // get filesystem-type path
        String key = "";
        // The key joins the parts up to this folder, so parts "Home", "Docs" and "a.txt" at depth
        // 2 give "Home/Docs", the same form that preorder stores.
        for (int i = 0; i < depth - 1; ++i)
        {
          key += parts[i] + "/";
        }
        key += parts[depth-1];
        // get pos, defaulting to zero 
        Float tempPos = folderPos.get(key);
        position = (tempPos == null) ? 0 : tempPos.floatValue();

        Item child = getChild(parts[depth]);
        // ++depth passes the next index to the child; this item does not use depth again.
        child.parse(entry, parts, ++depth, filePos, fileVer, isVer);
        // keep track of versions
        if (child.isVersionItem)
        {
          // A single version child turns this folder into a version container, which write uploads
          // as one document rather than as a folder.
          isVersionCont = true;
          if (versions == null) versions = new ArrayList<Item>();
          versions.add(child);
        }
      }
    }

    // returns child item, creating if necessary
    private Item getChild(String part)
    {
      Item child = children.get(part);
      if (child == null)
      {
        child = new Item();
        children.put(part, child);
      }

      return child;
    }
     
    private String[] parseFileName(String val)
    {
      String[] nameext = new String[2];
      if (val.endsWith("/")) // folder sometimes stored in name field
      {
        nameext[0] = val.substring(0, val.length() - 1);
        nameext[1] = "";
      }
      else
      {
        int index = val.lastIndexOf('.');
        if (index > -1)
        {
          // "report.v2.pdf" gives "report.v2" and "pdf"; "resume.txt." takes the else branch and
          // gives "resume.txt" with an empty extension; "README" goes to the outer else.
          if (index + 1 < val.length()) // "elk.subbed.ext" and not "resume.txt."
          {
            nameext[0] = val.substring(0, index);
            nameext[1] = val.substring(index + 1);
          }
          else
          {
            nameext[0] = val.substring(0, index);
            nameext[1] = "";
          }
        }
        else // name without extension
        {
          nameext[0] = val;
          nameext[1] = "";
        }
      }

      return nameext;
    }


    // write entire tree to WebServices
    void write(WebServices webServices, ZipFile zip, String locId)
    {
      long rootId = webServices.getBaseFolderId();
      for (Item child : children.values())
      {
        // In archive mode, top-level leaves such as about.txt and the info entry write nothing,
        // and the files under Forms go into the base folder.
        if (isZipArchive)
        {
          child.writeChildren(webServices, zip, rootId, locId);
        }
        else
        {
          child.write(webServices, zip, rootId, locId);
        }
      }
    }

    // write only the ziparchives contents
    void writeChildren(WebServices webServices, ZipFile zip, long parentId, String locId)
    {
      for (Item child : children.values())
      {
        child.write(webServices, zip, parentId, locId);
      }
    }


    void write(WebServices webServices, ZipFile zip, long parentId, String locId)
    {
      // Every item without children was reached as the last part of some entry, so zipEntry is set
      // here.
      if (children.size() == 0) // file or empty folder
      {
        if (zipEntry.isDirectory()) // folder
        {
          id = webServices.CreateFolder(name, parentId, position);
          check(webServices, id);
        }
        else // zip file
        {
          // A fileId of 0 asks StoreDocument for a new document.
          id = upload(webServices, zip, parentId, 0, locId);
          check(webServices, id);
        }
      }
      else // folder with data
      {
        if (isVersionCont) // version item
        {
          long fileId = 0;
          // Versions upload from the lowest number up. The first call passes 0 and gets the new
          // document id, and each later call passes that id so its data is stored on the same
          // document.
          Collections.sort(versions, new VersionComparator());
          for (Item child : versions)
          {
            fileId = child.upload(webServices, zip, parentId, fileId, locId);
            check(webServices, fileId);
          }
        }
        else
        {
          // The folder is created before its children so that they receive its id as their parent.
          id = webServices.CreateFolder(name, parentId, position);
          check(webServices, id);
          for(Item item : children.values())
          {
            item.write(webServices, zip, id, locId);
          }
        }
      }
    }

    // upload a version item
    private long upload(WebServices webServices, ZipFile zip, long parentId, long fileId, String locId)
    {
      long[] size = new long[1];
      String b64data = getData(zip, size);

      long result = -1;

      // A rejected file leaves result at -1, which check then reports.
      if (acceptFile(size[0]))
      {
        result = webServices.StoreDocument(fileId, 0, name, parentId, b64data, ext, size[0], position, locId);
        check(webServices, result);
        // send filename to auto-namer
        if (result > 0 && locId.length() > 0)
        {
          // Only successful uploads with a location id feed the name suggestions.
          DocumentNamer.addNameSuggestion(name);
        }
      }
      // Within a version chain this returns the first document's id, not the id of each later
      // store.
      if (fileId == 0) return result;
      else return fileId;
    }


    private String getData(ZipFile zip, long[] size)
    {
      String b64data = "";
      try
      {
        BufferedInputStream is = new BufferedInputStream(zip.getInputStream(zipEntry));
        // A size of -1 means the zip does not know the size, so the entry is read once just to
        // count its bytes.
        size[0] = zipEntry.getSize();
        if (size[0] == -1) // size unknown -- count it
        {
          size[0] = getEntrySize(zip, zipEntry);
        }

        // Returns "" with size still set, so acceptFile rejects the entry with a dialog instead of
        // storing it.
        if (size[0] > maxFileSize) { return b64data; }

        byte[] data = new byte[(int) size[0]];
        int off = 0;
        int n;
        while (off < data.length && (n = is.read(data, off, data.length - off)) > 0) off += n;
        b64data = Base64.getMimeEncoder().encodeToString(data);
      }
      catch (IOException e) { e.printStackTrace(); }

      return b64data;
    }


    private boolean acceptFile(long size)
    {
      if (size > maxFileSize)
      {
        JOptionPane.showMessageDialog(parent, Resources.format("DocManager.FileTooLarge", zipEntry.getName()));
        return false;
      }

      // exclude extensions
      if (exclusions == null) 
      { 
        // binarySearch needs a sorted array, and sorting happens once per Zipper. The match is
        // exact and case-sensitive, so "PDF" and "pdf" differ.
        exclusions = Resources.getStringArray("DocManager.ExcludeExtensions");
        Arrays.sort(exclusions); 
      }
      if (Arrays.binarySearch(exclusions, ext) > -1)
      {
        JOptionPane.showMessageDialog(parent, Resources.format("DocManager.BadFileType", zipEntry.getName()));
        return false;
      }

      return true;
    }


    // error check
    private void check(WebServices webServices, long result)
    {
      // A result of zero or below counts as failure; only the service message is printed, and
      // callers carry on.
      if (result <= 0) { System.out.println(webServices.getMessage()); }
    }


    public int compareTo(Item o)
    {
      // Orders items by ascending position.
      if (position < o.position) return -1;
      else if (position > o.position) return 1;
      else return 0;
    }
  }

  // sort file versions by version number
  class VersionComparator implements Comparator<Item>
  {
    public int compare(Item o1, Item o2)
    {
      // Orders by ascending version, so the oldest version comes first.
      if (o1.version < o2.version) return -1;
      else if (o1.version > o2.version) return 1;
      else return 0;
    }
  }


  // load archive into filesystem
  public void loadArchive(DefaultMutableTreeNode root, WebServices ws, File archFile, String locId)
  {
    webServices = ws;

    // open file and construct streams
    ZipFile zip = null;
    try 
    { 
      zip = new ZipFile(archFile);
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(parent, Resources.getString("Zipper.ZipReadErr") + " " + e.getLocalizedMessage(), null, JOptionPane.ERROR_MESSAGE);
      return; 
    }

    // read folder info if it is there
    folderPos = new HashMap<String, Float>();
    // Reset before parsing, because Item.parse looks up folder positions here.
    isZipArchive = false; // no folder info file
    ZipEntry infoEntry = zip.getEntry(infoName);
    if (infoEntry != null)
    {
      // Must run before the parse loop for the same reason.
      readInfo(zip, infoEntry);
      isZipArchive = true;
    }

    Item item = new Item();
   
    Enumeration<? extends ZipEntry> entries = zip.entries();
    while(entries.hasMoreElements()) 
    {
        ZipEntry entry = (ZipEntry)entries.nextElement();
        // skip transaction file
        if (!entry.getName().toLowerCase().endsWith(".xzfx"))
        {
          // Entries ending in .xzfx, in any letter case, are left to extractTxn; every other
          // entry, including about.txt and zipArchive.dat, becomes an item.
          item.parse(entry);
        }
    }

    // write the tree to server
    item.write(webServices, zip, locId);

    // close resources
    try { zip.close(); }
    catch (IOException e) { e.printStackTrace(); }
  }


  // pull out the txn file and return it
  public File extractTxn(File archFile)
  {
    File result = null;
    // open file and construct streams
    ZipFile zip = null;
    try 
    { 
      zip = new ZipFile(archFile);
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(parent, Resources.getString("Zipper.ZipReadErr") + " " + e.getLocalizedMessage(), null, JOptionPane.ERROR_MESSAGE);
      return null; 
    }

    Enumeration<? extends ZipEntry> entries = zip.entries();
    while(entries.hasMoreElements()) 
    {
      ZipEntry entry = (ZipEntry)entries.nextElement();
    
      // Uses the same case-insensitive test as loadArchive.
      if (entry.getName().toLowerCase().endsWith(".xzfx"))
      {
        try
        {
          BufferedInputStream bis = new BufferedInputStream(zip.getInputStream(entry));
          // Each matching entry gets a new temp file, so with several matches only the last one is
          // returned; if copying fails after the file is created, that file is still returned.
          result = File.createTempFile("zip", ".xzfx");
          BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(result));
          byte[] buffer = new byte[4096];
          int read = 0;
          while ((read = bis.read(buffer)) > -1)
          {
            bos.write(buffer, 0, read);
          }
          bos.close();
          bis.close();
        }
        catch(IOException e)
        {
          e.printStackTrace();
        }
      }
    }

    // close resources
    try { zip.close(); }
    catch (IOException e) { e.printStackTrace(); }

    // Null when the archive could not be opened or has no .xzfx entry.
    return result;
  }
}
