/*
 * Builds and runs the Swing document manager for one transaction at a time: a tree of folders,
 * files and file versions loaded from a web service, plus a toolbar, flyover buttons, a context
 * menu and a usage panel. setTransaction loads the tree through buildTree into the shared rootNode
 * and treeModel. Each action class then reads the current selection, calls WebServices, and
 * patches the tree model and usage panel to match. getTabPanel, getDocumentComponent and
 * getDocTree create the UI lazily, and they must run before setUser, setTransaction or
 * localeChanged touch the usage panel, labels or model. Uploads, downloads, copies and archive
 * loads run on background threads behind a glass-pane wait indicator.
 */
package com.norralix.docmanager;

import br.com.sylabex.components.SwingWorker;
import br.com.sylabex.javaformsapplication.zipform.ExtensionFilter;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.Base64;

/**
 * UI for Document Manager.
 * This is the main entry point for document manager features.
 */
public class DocManager implements TreeSelectionListener
{
	/**
	 * Bytes per kilobyte, used to turn File.length() byte counts into the kilobyte figures
	 * compared against the usage panel and shown in the status bar.
	 */
	private static final double kb = 1024D;

	/**
	 * Only "eng" and "esp" switch the resource locale; any other code, null or empty leaves the
	 * current locale. All actions are created here in the constructor body, after field
	 * initializers have run, so localeListeners already exists when each LiveAction registers
	 * itself. versionAction, coverSheetAction and archiveAction also create their sub-actions. The
	 * popup is built last because it needs every one of those actions.
	 */
	public DocManager(Frame owner, JPanel hp, JComponent wait, String language)
	{
		frameOwner = owner;
		hostPanel = hp;
		waitComp = wait;
		if (language != null && language.length() > 0)
		{ if (language.equals("eng")) { Resources.setLocale("en", "US"); }
		  else if (language.equals("esp")) { Resources.setLocale("es", "MX"); }
		}
		uploadAction = new UploadAction();
		deleteAction = new DeleteAction();
		renameAction = new RenameAction();
		openAction = new OpenAction();
		coverSheetAction = new CoverSheetAction();
		folderAction = new FolderAction();
		versionAction = new VersionAction();
		emailTokenAction = new EmailTokenAction();
		archiveAction = new ArchiveAction();
		addFormAction = new AddFormAction();
		refreshAction = new RefreshAction();
		moveAction = new MoveAction();
		helpAction = new HelpAction();
		emailAction = new EmailAction();
		faxAction = new FaxAction();
		shareAction = new ShareAction();
		getTreeContextPopup();
	}
	
	/**
	 * The copy runs on a new thread and the method returns true at once, before the web service
	 * reports success or failure. The wait indicator and the tree refresh apply only when the
	 * target is the open transaction (compared ignoring case). For any other transaction the copy
	 * stays silent and the visible tree is untouched.
	 */
	public boolean CopyDocumentsTree(final String templateId, final String transactionId)
	{
		new Thread()
		{
			public void run()
			{
				if (transactionId.equalsIgnoreCase(transId)) { showWait(true); }	// avoid showing wait on background operation
				WebServices ws = new WebServices(userId, transactionId);
				if (ws.CopyDocumentsTree(templateId))
				{
					if (transactionId.equalsIgnoreCase(transId))
					{
						// refresh only when the copied tree belongs to the current transaction
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								refresh();
								showWait(false);
							}
						});
					}
				}
				else { showWait(false); }
			} }.start();
		return true;
	}
	
	/**
	 * jPanelUsage is created by getTabPanel, so that method must have run first. The usage limits
	 * are reloaded for the new user before the progress bar is set from the current tree.
	 */
	public void setUser(String userGuid, String newName, boolean isRealFast)
	{
		userId = userGuid;
		userName = newName;
		jPanelUsage.setUsageValues();
		jPanelUsage.setProgressValue(getTotalUsageByTXN(rootNode));
		addRealFastHelp(isRealFast);
	}
	
	/**
	 * Adds or removes the extra help flyover button so that it matches the flag, and does nothing
	 * when it already does. Component 0 of tabPanel is the button row, because getTabPanel adds it
	 * before the usage panel. The button is also added to or removed from localeListeners so it
	 * only receives text updates while shown.
	 */
	private void addRealFastHelp(boolean isRealFast)
	{
		if (isRealFast && helpRealFastAction == null)
		{	helpRealFastAction = new HelpRealFastAction();
			helpRealFastButton = 
					new FlyoverButton(helpRealFastAction, "helprealfast32", "helprealfast32over", 
										"DocManager.HelpRealFastButton");
			Container innerPanel = (Container)tabPanel.getComponent(0);
			innerPanel.add(helpRealFastButton);
			localeListeners.add(helpRealFastButton);
		}
		else if (!isRealFast && helpRealFastAction != null)
		{	helpRealFastAction = null;
			Container innerPanel = (Container)tabPanel.getComponent(0);
			innerPanel.remove(helpRealFastButton);
			localeListeners.remove(helpRealFastButton);
			helpRealFastButton = null;
		}
	}
	
	public DefaultTreeModel getTreeModel() { return (docTree != null) ? (DefaultTreeModel) docTree.getModel() : null; }
	
	/**
	 * The root starts as a transaction object with id -1, meaning no base folder id is known yet.
	 * buildTree replaces that id with the server's when it finds the node whose parent id is 0.
	 * When the guid is null or blank, no server call is made and the tree shows only the root.
	 * treeModel comes from getDocTree and jPanelUsage from getTabPanel, so both must exist.
	 */
	public void setTransaction(String guid, String transName, boolean isTempl, String locId)
	{
		transId = (guid == null) ? "" : guid.trim();
		isTemplate = isTempl;
		locationId = locId;
		webServices = new WebServices(userId, transId);
		DMTransaction obj = new DMTransaction(transName, -1, 0, 0.0F);
		rootNode = new DefaultMutableTreeNode(obj);
		if (transId.length() > 0) { buildTree(webServices, rootNode); }
		treeModel.setRoot(rootNode);
		jPanelUsage.setProgressValue(getTotalUsageByTXN(rootNode));
		jPanelUsage.setExpiredDates();
	}
	
	/**
	 * Returns the base64 PDF coversheet for the open transaction, or null when there is no saved
	 * transaction or the service returns nothing; only the second case shows the service message.
	 */
	public String getb64Coversheet()
	{
		DMTransaction txn = (DMTransaction) rootNode.getUserObject();
		if (transId.length() > 0)
		{
			String b64Data = webServices.GenerateFaxCoversheet(transId, userName, txn.toString());
			if (b64Data != null && b64Data.length() != 0) { return b64Data; }
			else { JOptionPane.showMessageDialog(hostPanel, webServices.getMessage()); }
		}
		return null;
	}
	
	/**
	 * Creates the service lazily for callers outside this class; it uses whatever userId and
	 * transId are set at the time of the call.
	 */
	WebServices getWebServices()
	{
		if (webServices == null) { webServices = new WebServices(userId, transId); }
		return webServices;
	}
	
	/**
	 * Loads the whole tree of another transaction into a throwaway root, sums its sizes and checks
	 * that sum against the free space without showing the over-limit message.
	 */
	public boolean checkFreeSpace(String txnId) // Check whether the documents of a transaction fit in the free space
	{
		WebServices ws = new WebServices(userId, txnId);
		DMTransaction obj = new DMTransaction();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(obj);
		buildTree(ws, root);
		double size = getTotalUsageByTXN(root); // total size of the transaction documents
		long fileSize = (long) size; // Size in the long value
		return checkFreeSpace(fileSize, false);
	}
	
	private boolean checkFreeSpace(long fileSize)
	{ return checkFreeSpace(fileSize, true); }

	/**
	 * values[0] is the space already used and values[1] the allowance. An allowance of zero or
	 * less always passes. Otherwise fileSize is converted from bytes to kilobytes and added to the
	 * used figure. Example: used 900, allowance 1000 and a 204800-byte file gives 900 + 200 = 1100
	 * > 1000, so the check fails and the message is shown when showMess is set.
	 */
	private boolean checkFreeSpace(long fileSize, boolean showMess)
	{
		boolean nRet = false;
		
		
		// get the current used space and the total amount allowed
		double[] values = jPanelUsage.getUsageValues();
		
		if(values[1] <= 0) { nRet = true; } 
		else
		{
			// Check the current free space after adding the new file size
			if (values[0] + fileSize / kb <= values[1]) { nRet = true; }
		}
			
		if (!nRet && showMess) { MainPanel.getInstance().showExeedlimitMessage(0); }
			
		return nRet;
	}
	
	/**
	 * Recursively sums getTotalSize of the node and every descendant. A null root yields 0, which
	 * closeTransaction and a not-yet-loaded tree rely on.
	 */
	private double getTotalUsageByTXN(DefaultMutableTreeNode root)
	{
		double usedSpace = 0;
		if (root != null)
		{
			for (int childIndex = 0; childIndex < root.getChildCount(); childIndex++)
			{
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) root.getChildAt(childIndex);
				usedSpace += getTotalUsageByTXN(childNode);
			}
			usedSpace += ((DMObject) root.getUserObject()).getTotalSize();
		}
		return usedSpace;
	}
	
	/**
	 * -1 marks that the limit has not yet been read; the first check parses it from the resource
	 * bundle and every later check reuses the parsed value.
	 */
	private long maxFileSize = -1;
	private boolean checkFileSize(long fileSize, String fileName)
	{
		if(maxFileSize < 0) { maxFileSize = Long.parseLong(Resources.getString("DocManager.MaxFileSize")); }
		if(fileSize > maxFileSize)
		{
			JOptionPane.showMessageDialog(hostPanel, Resources.format("DocManager.FileTooLarge", fileName));
			return false;
		}
		return true;
	}
	
	/**
	 * Loaded and sorted once on first use, because Arrays.binarySearch only works on a sorted
	 * array. The lookup matches the extension exactly as FileParts returns it, so case counts.
	 */
	private String[] exclusions = null;
	private boolean checkFileExtension(File file)
	{
		if(exclusions == null)
		{
			exclusions = Resources.getStringArray("DocManager.ExcludeExtensions");
			Arrays.sort(exclusions);
		}

		FileParts fp = new FileParts(file.getName());
		String ext = fp.ext;
		if(Arrays.binarySearch(exclusions, ext) > -1)
		{
			JOptionPane.showMessageDialog(hostPanel, Resources.format("DocManager.BadFileType", file.getName()));
			return false;
		}
		
		return true;
	}
	
	/**
	 * The order matters for the user: the free-space check comes first, then the size limit, then
	 * the extension. The first failure shows its own dialog and stops the later checks.
	 */
	private boolean fileAccepted(File file)
	{
		if(!checkFreeSpace(file.length())) { return false; }	// exit if user doesn't have enough free space
		if(!checkFileSize(file.length(), file.getName())) { return false; }	// exit if file is too large
		if(!checkFileExtension(file)) { return false; }	// exit if file extension is not allowed
		return true;	// otherwise return true
	}
	
	/**
	 * Called after the host saves the transaction. Unlike setTransaction it keeps the tree and
	 * updates the existing service in place, so webServices must already be non-null.
	 */
	public void transactionSaved(String guid, boolean isTempl, String locId)
	{
		transId = (guid == null) ? "" : guid.trim();
		isTemplate = isTempl;
		locationId = locId;
		webServices.updateTransId(transId);
		jPanelUsage.setExpiredDates();
	}
	
	public void transactionEdited(String name)
	{
		if (rootNode == null || rootNode.getUserObject() == null) { return; }
		((DMTransaction) rootNode.getUserObject()).setNewName(name);
		treeModel.nodeChanged(rootNode);
	}
	
	/**
	 * Clearing webServices makes the upload, folder and add-form actions return early until a new
	 * transaction is set.
	 */
	public void closeTransaction()
	{
		transId = "";
		rootNode = null;
		treeModel.setRoot(null);
		webServices = null;
		jPanelUsage.setProgressValue(0);
		jPanelUsage.clearExpiredDates();
	}
	
	public boolean templateHasDocs(String templateId)
	{
		DMTransaction obj = new DMTransaction();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(obj);
		WebServices ws = new WebServices(userId, templateId);
		buildTree(ws, root);
		return root.getChildCount() > 0;
	}
	
	public String getExpirationDates()
	{
		// if usage panel not initialized, exit
		return (jPanelUsage != null) ? jPanelUsage.getExpirationDates() : "";
	}

	public boolean saveNewDate(Date newDate)
	{
		// if usage panel not initialized, exit
		return (jPanelUsage != null) ? jPanelUsage.saveNewDate(newDate) : false;
	}
	
	/**
	 * Stores the host's document, forms and lock flags and then recomputes action states with no
	 * selection, which disables the actions that need a selected node.
	 */
	public void setActionStatus(boolean isDocument, boolean hasForms, boolean hasLocked)
	{
		this.isDocument = isDocument;
		this.hasForms = hasForms;
		isLocked = hasLocked;
		setActionStatus(null);
	}

	/**
	 * validSelection is false for the root, so delete, rename and move never apply to it. The
	 * locked branch only disables the listed actions. Open, email, fax, show/hide versions, save
	 * archive and refresh keep whatever state they had before the lock.
	 */
	private void setActionStatus(DefaultMutableTreeNode selected)
	{
		boolean isFile = false;
		boolean isVersionCont = false;
		boolean hasFormsOrDocs = hasForms || hasDocs();
		boolean validSelection = false;
		if (selected != null)
		{
			isFile = selected.getUserObject() instanceof DMFile;
			isVersionCont = selected.getUserObject() instanceof DMVersion;
			validSelection = selected != rootNode;
		}
		if(isLocked)
		{	uploadAction.setEnabled(false);
			deleteAction.setEnabled(false);
			renameAction.setEnabled(false);
			coverSheetAction.setEnabled(false);
			emailCoverSheetAction.setEnabled(false);
			faxCoverSheetAction.setEnabled(false);
			openCoverSheetAction.setEnabled(false);
			folderAction.setEnabled(false);
			versionAction.setEnabled(false);
			addVersionAction.setEnabled(false);
			toVersionAction.setEnabled(false);
			emailTokenAction.setEnabled(false);
			loadArchiveAction.setEnabled(false);
			addFormAction.setEnabled(false);
			moveAction.setEnabled(false);
			shareAction.setEnabled(false);
		}
		else
		{	uploadAction.setEnabled(isDocument);
			deleteAction.setEnabled(isDocument && validSelection);
			renameAction.setEnabled(isDocument && validSelection);
			openAction.setEnabled(isDocument && (isFile || isVersionCont));
			emailAction.setEnabled(isDocument && hasFormsOrDocs);
			faxAction.setEnabled(isDocument && hasFormsOrDocs);
			coverSheetAction.setEnabled(isDocument && !isTemplate);
			emailCoverSheetAction.setEnabled(isDocument && !isTemplate);
			faxCoverSheetAction.setEnabled(isDocument && !isTemplate);
			openCoverSheetAction.setEnabled(isDocument && !isTemplate);
			folderAction.setEnabled(isDocument);
			versionAction.setEnabled(isDocument && (isFile || isVersionCont));
			showAllAction.setEnabled(isDocument);
			hideAllAction.setEnabled(isDocument);
			addVersionAction.setEnabled(isDocument && (isFile || isVersionCont));
			toVersionAction.setEnabled(isDocument && (isFile || isVersionCont));
			emailTokenAction.setEnabled(isDocument && !isTemplate);
			saveArchiveAction.setEnabled(isDocument && rootNode != null);
			loadArchiveAction.setEnabled(isDocument);
			addFormAction.setEnabled(isDocument && hasForms);
			moveAction.setEnabled(isDocument && validSelection);
			refreshAction.setEnabled(isDocument);
			shareAction.setEnabled(isDocument && hasDocs());
		}
		jPanelUsage.setStatus(isLocked, isDocument);
	}

	private boolean hasDocs() { return rootNode != null && rootNode.getChildCount() > 0; }
	
	/**
	 * With no transaction id, the user is asked to save, and the save is triggered when they
	 * agree. The return value re-reads transId afterwards, so the caller proceeds only if the save
	 * left the transaction with an id; true means "stop".
	 */
	private boolean needsSave()
	{
		if (transId.length() == 0)
		{	int result = JOptionPane.showConfirmDialog(
									null, Resources.getString("DocManager.ForceSaveTX"),
									Resources.getString("DocManager.ForceSaveTXTitle"), JOptionPane.OK_CANCEL_OPTION);
			if(result == JOptionPane.OK_OPTION)
			{ MainPanel mp = MainPanel.getInstance();
			  if (mp._Document != null)
			  { mp._Document.setModified(true); mp.saveTransaction(false, false); }
			}
		}
		return transId.length() == 0;
	}
	
	/**
	 * Pass one maps every node id to a tree node. The entry whose parent id is 0 is the
	 * transaction root, and its id becomes the root's id. Only "Subfolder" and "File" types are
	 * kept. A file with more than one version gets a DMDummy child so the tree shows an expand
	 * handle before the versions are fetched.
	 */
	private void buildTree(WebServices ws, DefaultMutableTreeNode root)
	{
		Node xmlTree = ws.GetRootTree();
		if (xmlTree == null) { return; }
		// build object map
		HashMap<Long, DefaultMutableTreeNode> idMap = new HashMap<Long, DefaultMutableTreeNode>();
		NodeList nodes = xmlTree.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			FileParts parts = new FileParts(node);
			if (parts.parentId == 0)
			{
				idMap.put(parts.id, root);
				((DMTransaction) root.getUserObject()).setId(parts.id);
			}
			else
			{
				DMObject obj = null;
				if (parts.nodeType.equals("Subfolder")) { obj = new DMFolder(parts); }
				else if (parts.nodeType.equals("File")) { obj = new DMFile(parts); }
				else { continue; }
				DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(obj);
				if (obj.getVersionCount() > 1) { newNode.add(new DefaultMutableTreeNode(new DMDummy())); }
				idMap.put(parts.id, newNode);
			}
		}
		// build tree
		for (DefaultMutableTreeNode curr : idMap.values())
		{
			DMObject obj = (DMObject) curr.getUserObject();
			long parentId = obj.getParentId();
			if (parentId != 0)
			{
				DefaultMutableTreeNode parent = (DefaultMutableTreeNode) idMap.get(parentId);
				if (parent == null) { continue; }
				// DefaultMutableTreeNode.insert throws IllegalArgumentException when the child is
				// an ancestor of the parent, as with a cycle in the parent ids; such a node is
				// attached directly under root instead.
				try { parent.insert(curr, getSortedIndex(parent, obj)); } 
				catch (IllegalArgumentException e) { root.add(curr); }
			}
		}
	}
	
	/**
	 * Returns the index of the first child whose position is strictly greater, so a node with an
	 * equal position goes after the existing ones. Example: children at 1.0, 2.0, 3.0 and a new
	 * 2.0 gives index 2.
	 */
	private int getSortedIndex(DefaultMutableTreeNode parent, DMObject obj)
	{
		for (int index = 0; index < parent.getChildCount(); index++)
		{
			DefaultMutableTreeNode curr = (DefaultMutableTreeNode) parent.getChildAt(index);
			DMObject currObj = (DMObject) curr.getUserObject();
			if (obj.getPosition() < currObj.getPosition()) { return index; }
		}
		return parent.getChildCount();
	}
	
	/**
	 * A negative index appends at the end. insertNodeInto fires the model event so the JTree shows
	 * the new node.
	 */
	private DefaultMutableTreeNode addFolderNode(DefaultMutableTreeNode parent, FileParts parts, int index)
	{
		DMFolder obj = new DMFolder(parts);
		DefaultMutableTreeNode folder = new DefaultMutableTreeNode(obj);
		if(index < 0) { index = parent.getChildCount(); }
		treeModel.insertNodeInto(folder, parent, index);
		return folder;
	}

	/**
	 * Version rows (isVersion true) never get a DMDummy child. Only a base file with more than one
	 * version gets one, so it can be expanded later.
	 */
	private DefaultMutableTreeNode addFileNode(DefaultMutableTreeNode parent, FileParts parts, int index, boolean isVersion)
	{
		DMObject obj = new DMFile(parts);
		obj.setIsFileVersion(isVersion);
		DefaultMutableTreeNode file = new DefaultMutableTreeNode(obj);
		if (!isVersion && obj.getVersionCount() > 1)
		{ file.add(new DefaultMutableTreeNode(new DMDummy())); }
		if(index < 0) { index = parent.getChildCount(); }
		treeModel.insertNodeInto(file, parent, index);
		return file;
	}
	
	/**
	 * The new position is computed from the target parent's children before anything changes. A
	 * version row is promoted through addFromVersion, and any other node through add. Only ERR
	 * shows the service message; any status other than OK returns false, so the caller can leave
	 * the tree unchanged.
	 */
	boolean moveNode(DefaultMutableTreeNode child, DefaultMutableTreeNode parent, int index)
	{
		float newPos = calcPosition(parent, index);
		DMObject currObject = (DMObject) child.getUserObject();
		DMObject objParent = (DMObject) parent.getUserObject();
		DMObject.Status result = DMObject.Status.OK;
		if (isVersionItem(child)) { result = objParent.addFromVersion(webServices, currObject, newPos); }
		else { result = objParent.add(webServices, currObject, newPos); }
		if (result == DMObject.Status.ERR) { JOptionPane.showMessageDialog(hostPanel, webServices.getMessage()); }
		return result == DMObject.Status.OK;
	}

	/**
	 * Picks the midpoint between the neighbours around index. Example: neighbours at 1.0 and 2.0
	 * give 1.5. With no following child the upper bound is min + 2, so after a last child at 3.0
	 * the result is 4.0. An empty parent, or an index outside the children, gives (0 + 2) / 2 =
	 * 1.0.
	 */
	private float calcPosition(DefaultMutableTreeNode parent, int index)
	{
		int childCount = parent.getChildCount();
		DefaultMutableTreeNode prev = null;
		if (index > 0 && index <= childCount) { prev = (DefaultMutableTreeNode) parent
				.getChildAt(index - 1); }
		DefaultMutableTreeNode foll = null;
		if (index >= 0 && index < childCount) { foll = (DefaultMutableTreeNode) parent.getChildAt(index); }
		DMObject prevObj = (prev != null) ? (DMObject) prev.getUserObject() : null;
		DMObject follObj = (foll != null) ? (DMObject) foll.getUserObject() : null;
		float min = 0.0f;
		float max = 2.0f;
		if (prevObj != null) { min = prevObj.getPosition(); }
		if (follObj != null) { max = follObj.getPosition(); }
		else { max = min + 2.0f; }
		float newPos = (min + max) / 2.0f;
		return newPos;
	}
	
	/**
	 * Called from DMTreeModel after in-place editing. An unchanged name makes no server call. The
	 * node is repainted only when the rename returns OK, and template renames also feed the
	 * name-suggestion list.
	 */
	private void updateName(DefaultMutableTreeNode aNode, Object newValue)
	{
		DMObject dmObj = (DMObject) aNode.getUserObject();
		String newName = (String) newValue;
		if (!dmObj.toString().equals(newName))
		{
			// must send locationId if template, otherwise blank
			String ownerId = (isTemplate) ? locationId : "";
			// rename container names
			DMObject.Status result = dmObj.rename(webServices, newName, ownerId);
			if (result == DMObject.Status.OK)
			{
				treeModel.nodeChanged(aNode);
				if (isTemplate) { DocumentNamer.addNameSuggestion(newName); }
			}
			else if (result == DMObject.Status.ERR) { JOptionPane.showMessageDialog(hostPanel,
					webServices.getMessage()); }
		}
	}
	
	/**
	 * Stores the base folder id the server assigned, replacing the -1 the root starts with, so
	 * later uploads and new folders skip the root-folder check.
	 */
	private void updateRootId(long id)
	{ if (rootNode != null) { ((DMTransaction) rootNode.getUserObject()).setId(id); } }
	
	/**
	 * Built once. Each flyover button is added to localeListeners so its text follows locale
	 * changes. setPopup(true) marks the version, cover sheet and archive buttons, whose actions
	 * open a JPopupMenu under the button instead of acting directly. The usage panel is created
	 * here too, which is why many other methods require this call first.
	 */
	public JPanel getTabPanel()
	{
		if (tabPanel == null)
		{
			tabPanel = new JPanel(new BorderLayout());
			tabPanel.setOpaque(false);
			JPanel innerPanel = new JPanel();
			BoxLayout box = new BoxLayout(innerPanel, BoxLayout.X_AXIS);
			innerPanel.setLayout(box);
			innerPanel.setOpaque(false);
			FlyoverButton flyButton = new FlyoverButton(uploadAction, "upload32", "upload32over",
															"DocManager.AddDocumentButton");
			innerPanel.add(flyButton);
			localeListeners.add(flyButton);
			flyButton = new FlyoverButton(versionAction, "version32", "version32over",
											"DocManager.VersionButton");
			flyButton.setPopup(true);
			innerPanel.add(flyButton);
			localeListeners.add(flyButton);
			flyButton = new FlyoverButton(folderAction, "addfolder32", "addfolder32over",
											"DocManager.NewFolderButton");
			innerPanel.add(flyButton);
			localeListeners.add(flyButton);
			flyButton = new FlyoverButton(renameAction, "rename32", "rename32over",
											"DocManager.RenameButton");
			innerPanel.add(flyButton);
			localeListeners.add(flyButton);
			flyButton = new FlyoverButton(coverSheetAction, "faxcover32", "faxcover32over",
											"DocManager.FaxCoverButton");
			flyButton.setPopup(true);
			innerPanel.add(flyButton);
			localeListeners.add(flyButton);
			flyButton = new FlyoverButton(emailTokenAction, "emailIn32", "emailIn32over",
											"DocManager.EmailDocsInButton");
			innerPanel.add(flyButton);
			localeListeners.add(flyButton);
			flyButton = new FlyoverButton(emailAction, "email32", "email32over",
											"DocManager.SendDocumentsButton");
			innerPanel.add(flyButton);
			localeListeners.add(flyButton);
			flyButton = new FlyoverButton(faxAction, "fax32", "fax32over",
											"DocManager.SendDocumentsButtonByFax");
			innerPanel.add(flyButton);
			localeListeners.add(flyButton);
			flyButton = new FlyoverButton(archiveAction, "archive32", "archive32over",
											"DocManager.ArchiveButton");
			flyButton.setPopup(true);
			innerPanel.add(flyButton);
			localeListeners.add(flyButton);
			flyButton = new FlyoverButton(addFormAction, "addform32", "addform32over",
											"DocManager.AddFormButton");
			innerPanel.add(flyButton);
			localeListeners.add(flyButton);
			flyButton = new FlyoverButton(shareAction, "shareDocs", "shareDocsover",
											"DocManager.ShareButton");
			innerPanel.add(flyButton);
			localeListeners.add(flyButton);
			flyButton = new FlyoverButton(helpAction, "help32", "help32over",
											"DocManager.HelpButton");
			innerPanel.add(flyButton);
			localeListeners.add(flyButton);
			tabPanel.add(innerPanel, BorderLayout.WEST);
			jPanelUsage = new UsagePanel(this);
			tabPanel.add(jPanelUsage, BorderLayout.EAST);
		}
		return tabPanel;
	}

	/**
	 * Lays out the toolbar, the scrolling document tree and the status labels. Calling this is
	 * what creates docTree and treeModel.
	 */
	public Component getDocumentComponent()
	{
		if (otherDocsPanel == null)
		{
			otherDocsPanel = new JPanel(new BorderLayout());
			otherDocsPanel.add(getToolbar(), BorderLayout.NORTH);
			JScrollPane docTreeScroll = new JScrollPane(getDocTree());
			otherDocsPanel.add(docTreeScroll, BorderLayout.CENTER);
			otherDocsPanel.add(getJPanelStatus(), BorderLayout.SOUTH);
		}
		return otherDocsPanel;
	}
	
	private JPanel getToolbar()
	{
		if (toolbar == null)
		{
			toolbar = new GradientPanel();
			toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.LINE_AXIS));
			toolbar.add(mkBtn(uploadAction));
			toolbar.add(mkBtn(folderAction));
			toolbar.add(mkBtn(addVersionAction));
			toolbar.add(mkBtn(toVersionAction));
			toolbar.add(mkBtn(showAllAction));
			toolbar.add(mkBtn(hideAllAction));
			toolbar.add(mkBtn(openAction));
			toolbar.add(mkBtn(renameAction));
			toolbar.add(mkBtn(deleteAction));
			toolbar.add(mkBtn(refreshAction));
		}
		return toolbar;
	}
	
	/**
	 * setText is overridden to do nothing, so the action's NAME never appears and the small
	 * buttons show only the action icon, with the tooltip still coming from the action.
	 */
	private JButton mkBtn(AbstractAction action)
	{
		JButton btn = new JButton(action)
		{ public void setText(String text) { } };
		btn.setPreferredSize(new Dimension(29, 22));
		btn.setFocusable(false);
		btn.setFocusPainted(false);
		btn.setBorder(new EmptyBorder(5, 10, 5, 10));
		btn.setContentAreaFilled(false);
		return btn;
	}
	
	/**
	 * The transfer handler and the will-expand listener both get this object, so drag-and-drop and
	 * lazy version loading call back into it. setInvokesStopCellEditing(true) commits an
	 * interrupted edit, so the rename still reaches valueForPathChanged. A toggle click count of 0
	 * stops double-click from expanding, leaving double-click to PopupListener.
	 */
	private JTree getDocTree()
	{
		if (docTree == null)
		{
			docTree = new JTree();
			docTree.setShowsRootHandles(true);
			docTree.setDragEnabled(true);
			docTree.setEditable(true);
			docTree.setTransferHandler(new DMTransferHandler(this));
			treeModel = new DMTreeModel(rootNode);
			docTree.setModel(treeModel);
			DMTreeCellRenderer renderer = new DMTreeCellRenderer();
			docTree.setCellRenderer(renderer);
			DefaultTreeCellEditor cellEditor = new DefaultTreeCellEditor(docTree, renderer);
			docTree.setCellEditor(cellEditor);
			docTree.setInvokesStopCellEditing(true);
			docTree.addMouseListener(new PopupListener());
			docTree.addTreeSelectionListener(this);
			docTree.addTreeWillExpandListener(new DMTreeWillExpandListener(this));
			docTree.setToggleClickCount(0);
		}
		return docTree;
	}

	/**
	 * The two caption labels are kept in fields so localeChanged can re-translate them; the two
	 * value labels are filled by valueChanged.
	 */
	private JPanel getJPanelStatus()
	{
		if (jPanelStatus == null)
		{
			jPanelStatus = new JPanel();
			lblSize = new JLabel(Resources.getString("DocManager.StatusSize"));
			lblDate = new JLabel(Resources.getString("DocManager.StatusDate"));
			jLabelStatusSize = new JLabel();
			jLabelStatusDate = new JLabel();
			jPanelStatus.add(lblSize);
			jPanelStatus.add(jLabelStatusSize);
			jPanelStatus.add(lblDate);
			jPanelStatus.add(jLabelStatusDate);
		}
		return jPanelStatus;
	}
	
	public JPopupMenu getTabBarPopupMenu() { return getTreeContextPopup(); }
	
	/**
	 * Built once, from the constructor, so PopupListener always has a menu. The version, cover
	 * sheet and archive sub-actions only exist after their parent actions' constructors have run.
	 */
	private JPopupMenu getTreeContextPopup()
	{
		if (popup == null)
		{
			popup = new JPopupMenu();
			popup.add(uploadAction);
			JMenu versionMenu = new JMenu(versionAction);
			versionMenu.add(addVersionAction);
			versionMenu.add(toVersionAction);
			versionMenu.add(showAllAction);
			versionMenu.add(hideAllAction);
			popup.add(versionMenu);
			popup.add(folderAction);
			popup.add(addFormAction);
			popup.add(openAction);
			popup.add(renameAction);
			popup.add(moveAction);
			JMenu coverMenu = new JMenu(coverSheetAction);
			coverMenu.add(openCoverSheetAction);
			coverMenu.add(emailCoverSheetAction);
			coverMenu.add(faxCoverSheetAction);
			popup.add(coverMenu);
			JMenu archiveMenu = new JMenu(archiveAction);
			archiveMenu.add(saveArchiveAction);
			archiveMenu.add(loadArchiveAction);
			popup.add(archiveMenu);
			popup.add(deleteAction);
			popup.add(refreshAction);
			popup.add(shareAction);
			popup.add(helpAction);
		}
		return popup;
	}
	
	public void addLocaleChangeListener(LocaleChangeListener listener) { localeListeners.add(listener); }
	
	/**
	 * Switches the resource locale and then asks every registered action and button to reload its
	 * text. lblSize and jPanelUsage must already exist, from getJPanelStatus and getTabPanel.
	 */
	public void localeChanged(String language, String country)
	{
		Resources.setLocale(language, country);
		for (LocaleChangeListener listener : localeListeners) { listener.updateText(); }
		lblSize.setText(Resources.getString("DocManager.StatusSize"));
		lblDate.setText(Resources.getString("DocManager.StatusDate"));
		jPanelUsage.localeChanged();
	}
	
	public interface LocaleChangeListener { void updateText(); }
	
	/**
	 * Climbs from the selected node until it reaches a folder, so selecting a file or version
	 * yields its folder. With nothing selected it returns the root.
	 */
	private DefaultMutableTreeNode getSelectedFolder()
	{
		DefaultMutableTreeNode result = (DefaultMutableTreeNode) docTree.getLastSelectedPathComponent();
		if (result != null)
		{ while (!((DMObject) result.getUserObject()).isFolder()) { result = (DefaultMutableTreeNode) result
					.getParent(); }
		}
		else { result = rootNode; }
		return result;
	}

	/**
	 * Returns the selection only when it holds a DMFile; any other selection gives null, and so
	 * does no selection.
	 */
	private DefaultMutableTreeNode getSelectedDoc()
	{
		DefaultMutableTreeNode result = (DefaultMutableTreeNode) docTree.getLastSelectedPathComponent();
		if (result != null && !(result.getUserObject() instanceof DMFile)) { return null; }
		return result;
	}

	/**
	 * The namer dialog chooses a name for each file and the target folder. A null result means the
	 * user cancelled, and with cleanUp (temporary form exports) the files are deleted.
	 */
	private void uploadFiles(final File[] selFiles, final boolean cleanUp)
	{
		ArrayList<DefaultMutableTreeNode> folders = getFolderList();
		if (folders == null) { return; }
		DocumentNamer namer = new DocumentNamer(frameOwner);
		namer.setFolderList(folders);
		namer.setNameList(webServices, userId);
		final String[] names = namer.getNames(selFiles);
		if (names == null)
		{	if (cleanUp) { for (File selFile : selFiles) { selFile.delete(); } }
			return;
		}
		final DefaultMutableTreeNode folder = namer.getSelectedFolder();
		final DefaultMutableTreeNode foll = getSelectedDoc();
		int index = -1;
		float pos = 1.0f;
		// When a document is selected, new files go in front of it. If it is not a direct child of
		// the chosen folder, its parent's index is tried. If that is also -1, calcPosition gives
		// 1.0 and addFileNode appends at the end.
		if (foll != null)
		{
			index = folder.getIndex(foll);
			if (index == -1) { index = folder.getIndex(foll.getParent()); }
			pos = calcPosition(folder, index);
		}
		else { pos = getPosForAdd(folder); }
		long parentId = ((DMObject) folder.getUserObject()).getId();
		// The -1 id means the transaction has no base folder yet; once the server confirms or
		// creates one, its id is used and stored on the root.
		if (parentId == -1 && webServices.CheckRootFolder(true))
		{ parentId = webServices.getBaseFolderId(); updateRootId(parentId); }
		final long fParentId = parentId;
		final int fIndex = index;
		final float fPos = pos;
		// Uploads run off the event thread so the UI stays responsive. Each accepted file gets the
		// next position, one higher than the last.
		new Thread()
		{ public void run()
		  { float currPos = fPos; boolean changed = false;
			int i = 0; for (File selFile : selFiles)
			{ String docName = names[i]; i++;
			  if (fileAccepted(selFile))	// checks free space, file size and extension before uploading
			  {	FileParts parts = uploadFile(selFile, docName, fParentId, 0, 0, currPos);
				if (parts != null)
				{ parts.parentId = fParentId; parts.pos = currPos;
				  parts.ver = 1; parts.verCount = 1;
				  parts.totalSize = parts.size;
				  jPanelUsage.updateSpaceUsed(parts.totalSize);
				  DefaultMutableTreeNode newNode = addFileNode(folder, parts, fIndex, false);
				  docTree.scrollPathToVisible(new TreePath(newNode.getPath())); currPos += 1.0f;
				  changed = true;
				}
			  }
			}
			if (cleanUp) { for (File selFile : selFiles) { selFile.delete(); } }
			if (changed)
			{ jPanelUsage.setProgressValue(getTotalUsageByTXN(rootNode));
			  setActionStatus(null);
			}
		  }
		}.start();
	}

	private float getPosForAdd(DefaultMutableTreeNode folder)
	{
		float pos = 0.0f;
		if (folder.getChildCount() > 0)
		{
			DefaultMutableTreeNode lastChild = (DefaultMutableTreeNode) folder.getLastChild();
			pos = ((DMObject) lastChild.getUserObject()).getPosition();
		}
		return pos + 1.0f;
	}

	private ArrayList<DefaultMutableTreeNode> getFolderList()
	{
		ArrayList<DefaultMutableTreeNode> folders = new ArrayList<DefaultMutableTreeNode>();
		DefaultMutableTreeNode curr;
		// create ordered folder list
		Enumeration walk = rootNode.preorderEnumeration();
		while (walk.hasMoreElements())
		{
			curr = (DefaultMutableTreeNode) walk.nextElement();
			if (((DMObject) curr.getUserObject()).isFolder()) { folders.add(curr); }
		}
		// add selected folder at top
		DefaultMutableTreeNode selFolder = getSelectedFolder();
		int idx = folders.indexOf(selFolder);
		folders.remove(idx);
		folders.add(0, selFolder);
		
		return folders;
	}

	/**
	 * When docName is null the user is prompted, with the file's base name as the default. A blank
	 * or cancelled name returns null without any upload. docId and ver are passed through to
	 * StoreDocument, which is how AddVersionAction adds a version to an existing document.
	 */
	private FileParts uploadFile(File selectedFile, String docName, long parentId, long docId,
									int ver, float pos)
	{
		FileParts parts = new FileParts(selectedFile.getName());
		if (docName == null)
		{ docName = JOptionPane.showInputDialog(hostPanel,
			Resources.getString("DocManager.FileNamePrompt"), parts.name);
		}
		if (docName == null || docName.trim().length() <= 0) { return null; }
		parts.name = docName;
		if (parentId == -1 && webServices.CheckRootFolder(true))
		{
			parentId = webServices.getBaseFolderId();
			updateRootId(parentId);
		}
		FileInputStream fis = null;
		try
		{
			showWait(true);
			fis = new FileInputStream(selectedFile);
			long fileSize = selectedFile.length();
			// The whole file is read into one array sized by its length and sent as MIME-style
			// base64 in a single request.
			byte[] byteData = new byte[(int) fileSize];
			fis.read(byteData);
			String b64data = Base64.getMimeEncoder().encodeToString(byteData);
			// must send locationId if template, otherwise blank
			String locId = (isTemplate) ? locationId : "";
			long result = webServices.StoreDocument(docId, ver, parts.name, parentId, b64data,
										parts.ext, fileSize, pos, locId);
			// A positive result is the new server id. Template uploads also add their names to the
			// suggestion list.
			if (result > 0 )
			{ parts.id = result; parts.size = fileSize;
			  if (isTemplate) { DocumentNamer.addNameSuggestion(parts.name); }
			  return parts;
			}
			String message = webServices.getMessage();
			// A zero result whose message mentions neither a duplicate nor an empty name or file
			// shows the translated infected-or-password-protected text, unless the message carries
			// the connection-failure marker; every other failure shows the raw service message.
			if(result == 0 && message.toLowerCase().indexOf("duplicate") == -1 && message.toLowerCase().indexOf("empty name or file") == -1) 
			{
				// used to determine if the problem was unable to connect to Zipvault which is not a virus
				if(message.indexOf("FAILED_CONNECTING_ZIPVAULT") > -1) { JOptionPane.showMessageDialog(hostPanel, message); }
				else
				{ String msg = Resources.getString("DocManager.InfectedOrPasswordProtected");
				  JOptionPane.showMessageDialog(hostPanel, msg);
				}
			}
			else { JOptionPane.showMessageDialog(hostPanel, message); }
		}
		catch (FileNotFoundException notFound) { notFound.printStackTrace(); }
		catch (IOException ioException) { ioException.printStackTrace(); }
		finally
		{
			showWait(false);
			if (fis != null)
			{ try { fis.close(); }
			  catch (IOException closeError) { }
			}
		}
		// null FileParts when the upload failed
		return null;
	}

	/**
	 * Static, so every DocManager instance in the process reuses the last save folder.
	 */
	private static File lastSaveDirectory = null;
	/**
	 * The option dialog's return value is the index of the chosen option, so the first option maps
	 * to YES_OPTION (open), the second to NO_OPTION (save), and closing gives CLOSED_OPTION. A
	 * cached copy from an earlier download is reused when it still exists on disk, so the server
	 * is contacted only when needed.
	 */
	private void downloadFile(DefaultMutableTreeNode selected)
	{
		if(selected == null) { return; }
		if(!(selected.getUserObject() instanceof DMFile)) { return; }
		String[] options = Resources.getStringArray("DocManager.SaveOpenOptions");
		int dialogResult = JOptionPane.showOptionDialog(hostPanel, 
						Resources.getString("DocManager.SaveOpen"), 
						Resources.getString("DocManager.SaveOpenTitle"), 
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
						null, options, options[0]);
		
		DMFile fileObj = (DMFile) selected.getUserObject();
		File fileCache = fileObj.getCachedFile();
		File fileSave = null;
		JFileChooser jfc = null;
		switch (dialogResult)
		{
			case JOptionPane.CLOSED_OPTION: return;
			case JOptionPane.YES_OPTION: // do open
			{
				if(fileCache != null && fileCache.exists()) { openDocument(fileCache.toURI()); }
				else
				{
					try
					{
						// Opening works on a temporary file with the document's extension, so the
						// OS picks the right viewer, and the file is removed when the JVM exits.
						fileSave = File.createTempFile("zip", "." + fileObj.getExtension());
						fileSave.deleteOnExit();
						doDownload(fileSave, fileObj, true);
					} catch (IOException e1)
					{
						e1.printStackTrace();
					}
			}}
			break;
			case JOptionPane.NO_OPTION:
			{
				jfc = new JFileChooser(lastSaveDirectory);
				if (jfc.showSaveDialog(hostPanel) == JFileChooser.APPROVE_OPTION)
				{ lastSaveDirectory = jfc.getCurrentDirectory(); fileSave = jfc.getSelectedFile(); 
				
				// ensure that the file name has an extension
				if (fileSave.getName().indexOf('.') == -1)
					fileSave = new File(fileSave.getAbsolutePath() + "." + fileObj.getExtension());
				
				if(fileCache != null && fileCache.exists()) { copyFile(fileCache, fileSave); }
				else { doDownload(fileSave, fileObj, false); }
			}}
			break;
			case JOptionPane.CANCEL_OPTION: return;
			default: break;
		}
	}

	/**
	 * Runs on a new thread. An empty content string shows the service message. On success the file
	 * is recorded as the DMFile's cache, so later open or save requests reuse it.
	 */
	private void doDownload(final File fileToSave, final DMFile fileObj, final boolean open)
	{
		new Thread()
		{
 public void run()
 {
  try
  {
	showWait(true);
	// Get the base 64 data for the document
	String b64Data = webServices.GetDocumentContent(fileObj.getId(), fileObj.getVersion());
	if(b64Data.length() == 0) { JOptionPane.showMessageDialog(hostPanel, webServices.getMessage()); }
	else
	{ byte[] byteData = Base64.getMimeDecoder().decode(b64Data);
	  FileOutputStream fos = new FileOutputStream(fileToSave);
	  fos.write(byteData);
	  // now shutdown the stream and write the contents to the disk
	  fos.close();
	  fileObj.setCachedFile(fileToSave);
	  if(open) { openDocument(fileToSave.toURI()); }
	}
  }
  catch (IOException e)
  {
	e.printStackTrace();
  }
  finally { showWait(false); }
 } }.start();
	}
	
	/**
	 * Uses "open" on macOS and the rundll32 URL handler on Windows to launch the default
	 * application; any other OS only gets an unsupported message. Any failure to launch is
	 * reported through a dialog.
	 */
	private void openDocument(URI docPath)
	{
		String osName = System.getProperty("os.name");
		try
		{
			if (osName.startsWith("Mac OS"))
			{
				String[] cmd = new String[2];
				cmd[0] = "open"; cmd[1] = docPath.toString();
				Runtime.getRuntime().exec(cmd);
			}
			else if (osName.startsWith("Windows"))
			{
				String[] cmd = new String[3];
				cmd[0] = "rundll32";
				cmd[1] = "url.dll,FileProtocolHandler";
				cmd[2] = docPath.toURL().toString();
				Runtime.getRuntime().exec(cmd);
			}
			else
			{
				// show error message
				JOptionPane.showMessageDialog(hostPanel, Resources.getString("DocManager.OSUnsupported"), 
						Resources.getString("DocManager.Error"), JOptionPane.ERROR_MESSAGE);
			}
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			JOptionPane.showMessageDialog(hostPanel, Resources.getString("DocManager.LaunchFailed"), 
					Resources.getString("DocManager.Error"), JOptionPane.ERROR_MESSAGE);
	}	}
	
	/**
	 * Streams in 4096-byte chunks until read returns -1; both streams are closed in the finally
	 * block whatever happens.
	 */
	private void copyFile(File srcFile, File dstFile)
	{
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try
		{
			bis = new BufferedInputStream(new FileInputStream(srcFile));
			bos = new BufferedOutputStream(new FileOutputStream(dstFile));
			int read = 0;
			byte[] buffer = new byte[4096];
			while ((read = bis.read(buffer)) > -1) { bos.write(buffer, 0, read); }
		}
		catch (FileNotFoundException e) { e.printStackTrace(); }
		catch (IOException e) { e.printStackTrace(); }
		finally
		{
			try
			{
				if (bis != null) { bis.close(); }
				if (bos != null) { bos.close(); }
			}
			catch (IOException e) { }
		}
	}
	
	/**
	 * Installs the wait component as the glass pane of the host's root pane on every call, so it
	 * covers the whole window while shown. hostPanel must already be inside a root pane.
	 */
	private void showWait(boolean enabled)
	{
		hostPanel.getRootPane().setGlassPane(waitComp);
		waitComp.setVisible(enabled);
	}
	
	/**
	 * The post-order walk visits a node's children before the node. buildVersionList turns a file
	 * node into a DMVersion container, and hasVersions then returns false for it, so no node is
	 * fetched twice during one pass.
	 */
	private void showAllVersions(boolean expand)
	{
		if (rootNode != null)
		{
			// the depth traversal ensures that we'll side-step safely
			// in case a child node has its own versions
			Enumeration nodes = rootNode.depthFirstEnumeration();
			DefaultMutableTreeNode node;
			while (nodes.hasMoreElements())
			{
			  // determine the node type and display accordingly
			  node = (DefaultMutableTreeNode) nodes.nextElement();
			  if (hasVersions(node))
			  { buildVersionList(node);
				if (expand) { docTree.expandPath(new TreePath(node.getPath())); }
			  }
			  if (expand && node.getUserObject() instanceof DMVersion)
			  { docTree.expandPath(new TreePath(node.getPath())); }
	}	}	}

	/**
	 * Version rows are DMFile objects flagged as file versions, the entries listed under a
	 * DMVersion container.
	 */
	boolean isVersionItem(DefaultMutableTreeNode node)
	{
		if (node != null) { return ((DMObject) node.getUserObject()).isFileVersion(); }
		return false;
	}

	/**
	 * True only for a base file node (not a version row) whose version count is above 1, which is
	 * exactly the case that carries a DMDummy placeholder.
	 */
	public boolean hasVersions(DefaultMutableTreeNode selected)
	{
		if (selected == null) { return false; }
		if (!(selected.getUserObject() instanceof DMFile)) { return false; }
		if (isVersionItem(selected)) { return false; }
		DMFile dmFile = (DMFile) selected.getUserObject();
		if (dmFile.getVersionCount() <= 1) { return false; }
		return true;
	}
	
	public DMFile[] getVersions(DMFile dmFile) { return dmFile.getVersions(webServices); }
	
	/**
	 * Fetches the versions from the service and turns the node into a DMVersion container with the
	 * same name, id, parent and position. remove(0) drops the DMDummy placeholder, which is
	 * assumed to be the first child. An empty result leaves the node as it was and shows the
	 * service message.
	 */
	void buildVersionList(DefaultMutableTreeNode selected)
	{
		DMFile dmFile = (DMFile) selected.getUserObject();
		DMFile[] result = getVersions(dmFile);
		if (result.length > 0)
		{
			DMVersion dmVersion = new DMVersion(dmFile.getName(), dmFile.getId(), dmFile.getParentId(), dmFile.getPosition());
			selected.setUserObject(dmVersion);
			// remove dummy node
			selected.remove(0);
			for (DMFile newFile : result)
			{
				DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(newFile);
				selected.add(newNode);
			}
			treeModel.nodeChanged(selected);
		}
		else { JOptionPane.showMessageDialog(hostPanel, webServices.getMessage()); }
	}

	/**
	 * Reverses buildVersionList. The first child is taken as the latest version. Its size and
	 * count totals are recomputed from all children, and it becomes the node's object again. A
	 * collapsed DMDummy placeholder is restored when more than one version remains.
	 */
	private void hideVersions(DefaultMutableTreeNode selected)
	{
		DefaultMutableTreeNode latest = selected.getFirstLeaf();
		DMFile dmFile = (DMFile) latest.getUserObject();
		updateVersionData(selected, dmFile);
		dmFile.setIsFileVersion(false);
		selected.setUserObject(dmFile);
		selected.removeAllChildren();
		if (dmFile.getVersionCount() > 1)
		{	selected.add(new DefaultMutableTreeNode(new DMDummy()));
			docTree.collapsePath(new TreePath(selected.getPath()));
		}
		treeModel.nodeStructureChanged(selected);
	}
	
	/**
	 * Example: children of 100, 150 and 50 bytes give a total size of 300 and a count of 3.
	 */
	private void updateVersionData(DefaultMutableTreeNode selected, DMFile dmFile)
	{
		long totalSize = 0;
		int verCount = 0;
		Enumeration walk = selected.children();
		while (walk.hasMoreElements())
		{ DefaultMutableTreeNode child = (DefaultMutableTreeNode) walk.nextElement();
		  DMFile version = (DMFile) child.getUserObject();
		  totalSize += version.getSize();
		  verCount++;
		}
		dmFile.setTotalSize(totalSize);
		dmFile.setVersionCount(verCount);
	}
	
	/**
	 * Discards every child and reloads the tree from the server. The usage panel reloads its
	 * values only when its total differs from the freshly summed tree.
	 */
	private void refresh()
	{
		if(rootNode != null)
		{
			rootNode.removeAllChildren();
			treeModel.nodeStructureChanged(rootNode);
			buildTree(webServices, rootNode);
			docTree.expandRow(0); // expand the root
			double used1 = jPanelUsage.getTXUsed();
			double used2 = getTotalUsageByTXN(rootNode);
			if(used1 != used2) { jPanelUsage.setUsageValues(); }
			jPanelUsage.setProgressValue(used2);
	}	}

	/**
	 * Runs on a new thread. The form files exported for the archive are temporary and are deleted
	 * once Zipper has written them.
	 */
	private void saveArchive(final File selected, final File[] files, final String[] about)
	{
		new Thread()
		{ public void run()
		  { Zipper zip = new Zipper(hostPanel);
			showWait(true); zip.saveArchive(rootNode, webServices, selected, files, about);
			// clean up exported files
			if(files != null) { for(File file : files) { file.delete(); } }
			showWait(false);
		  }
		}.start();
	}
	
	/**
	 * Synchronous variant for any transaction: it builds a separate tree and service for that id
	 * and leaves the open tree untouched.
	 */
	public void saveArchive(File selected, File[] files, String[] about, String transactionId, String transactionName)
	{
		DMTransaction obj = new DMTransaction(transactionName, -1, 0, 0.0F);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(obj);
		WebServices ws = new WebServices(userId, transactionId);
		buildTree(ws, root);
		Zipper zip = new Zipper(hostPanel);
		zip.saveArchive(root, ws, selected, files, about);
		// clean up exported files
		if(files != null) { for(File file : files) { file.delete(); } }
	}
	
	/**
	 * The archive's size must fit in the free space. After the load, refresh rebuilds the tree so
	 * that it shows what the server now holds.
	 */
	private void loadArchive(final File selected)
	{
		new Thread()
		{ public void run()
		  { Zipper zip = new Zipper(hostPanel);
			if (checkFreeSpace(zip.getSize(selected)))
			{ showWait(true);
			  String locId = (isTemplate) ? locationId : "";
			  zip.loadArchive(rootNode, webServices, selected, locId);
			  showWait(false);
			  refresh();
		}	}
		}.start();
	}
	
	/**
	 * Loads into a throwaway root for the given transaction, so the visible tree does not change;
	 * the free-space message can appear here.
	 */
	public void loadArchive(File selected, String transactionId, String locId)
	{
		Zipper zip = new Zipper(hostPanel);
		if (checkFreeSpace(zip.getSize(selected)))	// Checked that zip archive file size meets disk usage requirement
		{ DMTransaction obj = new DMTransaction();
		  DefaultMutableTreeNode root = new DefaultMutableTreeNode(obj);
		  WebServices ws = new WebServices(userId, transactionId);
		  zip.loadArchive(root, ws, selected, locId);
		}
	}
	
	public File extractTxn(File zipFile)
	{
		Zipper zip = new Zipper(hostPanel);
		return zip.extractTxn(zipFile);
	}
	
	private ExtensionFilter pdfFilter = new ExtensionFilter("PDF Files (*.pdf)", "pdf");
	private ExtensionFilter docFilter = new ExtensionFilter("Word Documents (*.docx, *.doc)", new String[]{"doc", "DOCX"});
	private ExtensionFilter xclFilter = new ExtensionFilter("Excel Spreadsheets(*.xlsx, *.xls)", new String[]{"xls", "xlsX"});
	private ExtensionFilter jpgFilter = new ExtensionFilter("JPEG Images (*.jpg, *.jpeg)", new String[]{"jpg", "jpeg"});
	private ExtensionFilter pngFilter = new ExtensionFilter("PNG Files (*.png)", "png");
	
	/**
	 * Each action looks up its label under nameKey and its tooltip under nameKey + "TT". It
	 * registers itself for locale changes, so both texts follow the current language.
	 */
	public abstract class LiveAction extends AbstractAction implements LocaleChangeListener
	{
		private String nameKey;
		private String iconKey;
		
		public LiveAction(String name)
		{ super(); nameKey = name; updateText(); addLocaleChangeListener(this); }

		public LiveAction(String name, String icon)
		{ this(name); iconKey = icon; putValue(AbstractAction.SMALL_ICON, Resources.getImageResource(iconKey)); }
		
		public void updateText()
		{ putValue(AbstractAction.NAME, Resources.getString(nameKey));
		  putValue(AbstractAction.SHORT_DESCRIPTION, Resources.getString(nameKey + "TT")); }
	}
	
	/**
	 * Static, so every instance reuses the folder of the last upload.
	 */
	private static File lastDirectory = null;
	public class UploadAction extends LiveAction
	{
		public UploadAction() { super("DocManager.AddDocument", "upload.png"); }
		public void actionPerformed(ActionEvent e)
		{
			if (webServices == null || needsSave()) { return; }
			JFileChooser jfc = new JFileChooser(lastDirectory);
			jfc.setMultiSelectionEnabled(true); jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jfc.addChoosableFileFilter(pdfFilter);
			jfc.addChoosableFileFilter(docFilter);
			jfc.addChoosableFileFilter(xclFilter);
			jfc.addChoosableFileFilter(jpgFilter);
			jfc.addChoosableFileFilter(pngFilter);
			// Index 0 is the chooser's built-in accept-all filter, so all files are listed by
			// default and the typed filters are optional.
			jfc.setFileFilter(jfc.getChoosableFileFilters()[0]);
			if (jfc.showOpenDialog(hostPanel) == JFileChooser.APPROVE_OPTION)
			{ lastDirectory = jfc.getCurrentDirectory(); uploadFiles(jfc.getSelectedFiles(), false); }
		}
	}

	/**
	 * Creating this action also creates the four version sub-actions that setActionStatus and the
	 * menus use. Clicked from a flyover button it opens their popup 10 pixels below the button;
	 * from any other source it does nothing.
	 */
	class VersionAction extends LiveAction
	{	private JPopupMenu jVersion;
		public VersionAction()
		{	super("DocManager.Version", "version16.png");
			addVersionAction = new AddVersionAction();
			toVersionAction = new ToVersionAction();
			showAllAction = new ShowAllAction();
			hideAllAction = new HideAllAction();
			jVersion = new JPopupMenu();
			jVersion.add(addVersionAction);
			jVersion.add(toVersionAction);
			jVersion.add(showAllAction);
			jVersion.add(hideAllAction);
		}
		public void actionPerformed(ActionEvent e)
		{	Object obj = e.getSource();	if(obj instanceof FlyoverButton)
			{ FlyoverButton btn = (FlyoverButton) obj;
			  int y = btn.getHeight() + 10; jVersion.show(btn, 0, y);
			}
		}
	}
	
	/**
	 * Works on a file, or on a DMVersion container, in which case the first leaf (the latest
	 * version) is the target. The new version keeps the target's document id, parent and position.
	 */
	class AddVersionAction extends LiveAction
	{ public AddVersionAction() { super("DocManager.AddVersion", "addversion.png"); }
      public void actionPerformed(ActionEvent e)
	  { DefaultMutableTreeNode docNode = getSelectedDoc();
	    if(docNode == null)
	    { docNode = (DefaultMutableTreeNode) docTree.getLastSelectedPathComponent();
		  if(docNode == null || !(docNode.getUserObject() instanceof DMVersion)) { return; }
		  docNode = docNode.getFirstLeaf();
	    }
		JFileChooser jfc = new JFileChooser(); jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jfc.addChoosableFileFilter(pdfFilter);
		jfc.addChoosableFileFilter(docFilter);
		jfc.addChoosableFileFilter(xclFilter);
		jfc.addChoosableFileFilter(jpgFilter);
		jfc.addChoosableFileFilter(pngFilter);
		jfc.setFileFilter(jfc.getChoosableFileFilters()[0]);
		if (jfc.showOpenDialog(hostPanel) == JFileChooser.APPROVE_OPTION)
		{ final File selFile = jfc.getSelectedFile();
		  if(!selFile.exists()) { return; }
		  final DefaultMutableTreeNode fNode = docNode;
		  new Thread()
		  { public void run()
		    { DMObject dmObject = (DMObject)fNode.getUserObject();
			  long parentId = dmObject.getParentId();
			  long docId = dmObject.getId();
			  float pos = dmObject.getPosition();
			  FileParts parts = uploadFile(selFile, null, parentId, docId, 0, pos);
			  if(parts != null)
			  { DefaultMutableTreeNode folderNode = (DefaultMutableTreeNode)fNode.getParent();
				int idx = folderNode.getIndex(fNode);
				boolean isVersion = isVersionItem(fNode);
				if(isVersion) { idx = 0; }
				else { treeModel.removeNodeFromParent(fNode); }
				// For a version upload the service returns the version id, so that value becomes
				// the version and the id goes back to the document's id.
				parts.ver = (int)parts.id; parts.id = docId;
				parts.parentId = parentId; parts.pos = pos;
				parts.verCount = dmObject.getVersionCount() + 1; // count includes the new version
				DefaultMutableTreeNode newNode = addFileNode(folderNode, parts, idx, isVersion);
				DMObject newDmObject = (DMObject)newNode.getUserObject();
				if(!isVersion) { newDmObject.setTotalSize(dmObject.getTotalSize() + parts.size); }
				treeModel.nodeChanged(newNode);
				docTree.scrollPathToVisible(new TreePath(newNode.getPath()));
				jPanelUsage.updateSpaceUsed(parts.size);
				jPanelUsage.setProgressValue(getTotalUsageByTXN(rootNode));
			  }
		} }.start(); }
	} }

	/**
	 * Expands version data for every file first. A chooser then picks a source document to be
	 * filed as a version of the selected destination.
	 */
	class ToVersionAction extends LiveAction
	{ public ToVersionAction() { super("DocManager.ToVersion", "toversion.png"); }
      public void actionPerformed(ActionEvent e)
	  { showAllVersions(false);
		DefaultMutableTreeNode dst = getSelectedDoc();
	    if(dst == null)
	    { dst = (DefaultMutableTreeNode) docTree.getLastSelectedPathComponent();
		  if(dst == null || !(dst.getUserObject() instanceof DMVersion)) { return; }
		  dst = dst.getFirstLeaf();
		}
		DocumentChooser dc = new DocumentChooser(frameOwner);
		DefaultMutableTreeNode src = dc.getSelectedFile(rootNode, dst);
		if(src != null)
		{ DMObject srcFile = (DMObject)src.getUserObject();
		  DMObject dstFile = (DMObject)dst.getUserObject();
		  boolean dstIsVersion = isVersionItem(dst);
		  DMFile newLatest = null;
		  // When the source has history of its own, that history stays behind as a standalone
		  // file. The entry after the latest is its new head, with totals that leave out the
		  // latest. Example: versions of 100, 60 and 40 bytes give a head with a total of 100 and
		  // a count of 2.
		  if(hasVersions(src))
		  { DMFile[] versions = getVersions((DMFile)srcFile);
		    long totalSize = 0;
		    // ignore latest since that will be
		    // copied from the file and not the version
		    for(int i=1; i<versions.length; i++) { totalSize += versions[i].getSize(); }
			newLatest = versions[1]; newLatest.setTotalSize(totalSize);
			newLatest.setVersionCount(versions.length-1); // exclude the latest
			newLatest.setIsFileVersion(false);
			newLatest.setPosition(srcFile.getPosition());
		  }
		  DMObject.Status status = srcFile.toVersion(webServices, dstFile.getId(), dstFile.getParentId(), dstFile.getPosition());
		  if(status == DMObject.Status.OK)
		  { if(!dstIsVersion)
		    { srcFile.setTotalSize(dstFile.getTotalSize() + srcFile.getSize());
			  srcFile.setVersionCount(dstFile.getVersionCount()+1); // remember the base file is also a version
			  DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(new DMDummy());
			  treeModel.insertNodeInto(newChild, src, 0);
			}
		    srcFile.setIsFileVersion(dstIsVersion);
		    if(newLatest != null)
		    { DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(newLatest);
			  DefaultMutableTreeNode srcParent = (DefaultMutableTreeNode)src.getParent();
			  int srcIndex = srcParent.getIndex(src);
			  treeModel.insertNodeInto(newNode, srcParent, srcIndex); 
			}
		    treeModel.removeNodeFromParent(src);
			DefaultMutableTreeNode dstParent = (DefaultMutableTreeNode)dst.getParent();
			int dstIndex;
			// The source takes the destination's place: index 0 inside a version container, or the
			// destination's own index after that node is removed.
			if(dstIsVersion) { dstIndex = 0; }
			else
			{ dstIndex = dstParent.getIndex(dst);
			  treeModel.removeNodeFromParent(dst);
			}
			treeModel.insertNodeInto(src, dstParent, dstIndex);
			TreePath newPath = new TreePath(src.getPath());
			docTree.scrollPathToVisible(newPath);
			docTree.setSelectionPath(newPath);
		  } else if(status == DMObject.Status.ERR) { JOptionPane.showMessageDialog(hostPanel, webServices.getMessage()); }
		}
	} }
	
	class FolderAction extends LiveAction
	{
		public FolderAction() { super("DocManager.NewFolder", "addfolder.png"); }

		/**
		 * Re-prompts until a non-blank name is given or the dialog is cancelled. The loop ends on
		 * cancel because the name is null.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if (webServices == null || needsSave()) { return; }
			String folderName = null;
			do
			{
				folderName = JOptionPane.showInputDialog(hostPanel, Resources
						.getString("DocManager.NewFolderPrompt"), Resources
						.getString("DocManager.NewFolder"), JOptionPane.QUESTION_MESSAGE);
				if (folderName == null || folderName.trim().length() <= 0)
				{
					if (folderName != null)
					{ JOptionPane.showMessageDialog(hostPanel, Resources
								.getString("DocManager.EnterFolderName")); }
				}
				else
				{
					DefaultMutableTreeNode parent = null;
					DefaultMutableTreeNode selected = null;
					int index = -1;
					selected = (DefaultMutableTreeNode) docTree.getLastSelectedPathComponent();
					// A selected folder gets the new folder at its end. A selected non-folder gets
					// it in front of that node in its parent. With no selection the folder is
					// appended under the root.
					if (selected != null)
					{
						if (((DMObject) selected.getUserObject()).isFolder())
						{
							parent = selected;
							index = parent.getChildCount();
						}
						else
						{
							parent = (DefaultMutableTreeNode) selected.getParent();
							index = parent.getIndex(selected);
						}
					}
					else
					{
						parent = rootNode;
						index = rootNode.getChildCount();
					}
					// if rootnode, check this is allowed
					long parentId = ((DMObject) parent.getUserObject()).getId();
					if (parentId == -1 && webServices.CheckRootFolder())
					{
						parentId = webServices.getBaseFolderId();
						updateRootId(parentId);
					}
					float pos = calcPosition(parent, index);
					long folderId = webServices.CreateFolder(folderName, parentId, pos);
					if (folderId > 0)
					{
						FileParts parts = new FileParts(folderName, folderId, parentId, pos);
						DefaultMutableTreeNode newNode = addFolderNode(parent, parts, index);
						docTree.scrollPathToVisible(new TreePath(newNode.getPath()));
					}
					else
					{ JOptionPane.showMessageDialog(hostPanel, webServices.getMessage()); }
					return;
				}
			} while (folderName != null);
		}
	}
	
	class AddFormAction extends LiveAction
	{
		public AddFormAction() { super("DocManager.AddForm", "addform16.gif"); }

		/**
		 * The form export runs in SwingWorker.construct, off the event thread. finished then
		 * uploads the exported files with cleanUp set, so they are deleted afterwards.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if(webServices == null || needsSave()) { return; }
			(new SwingWorker()
			{ public Object construct() { return MainPanel.getInstance().getExportList(false); }
			  public void finished()
			  { File files[] = (File[]) get();
				if(files != null) { uploadFiles(files, true); }
			} }).start();
		}
	}
	
	class OpenAction extends LiveAction
	{
		public OpenAction() { super("DocManager.Open", "open.png"); }

		public void actionPerformed(ActionEvent e) { downloadFile(getSelectedDoc()); }
	}

	class RenameAction extends LiveAction
	{
		public RenameAction() { super("DocManager.Rename", "rename.png"); }

		/**
		 * Only objects whose canRename allows it enter edit mode. The renderer is called for the
		 * path with its current state before editing starts, since the cell editor was built on
		 * that same renderer. The edited text reaches the server through
		 * DMTreeModel.valueForPathChanged.
		 */
		public void actionPerformed(ActionEvent e)
		{
			TreePath path = docTree.getSelectionPath();
			if (path == null) { return; }
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			DMObject obj = (DMObject) node.getUserObject();
			if (!obj.canRename()) { return; }
			int row = docTree.getRowForPath(path);
			boolean selected = true;
			boolean expanded = docTree.isExpanded(row);
			boolean leaf = node.isLeaf();
			boolean hasFocus = true;
			docTree.getCellRenderer().getTreeCellRendererComponent(docTree, node, selected,
					expanded, leaf, row, hasFocus);
			docTree.startEditingAtPath(path);
		}
	}
	
	class EmailAction extends LiveAction
	{
		public EmailAction() { super("DocManager.SendDocuments", "email.png"); }
			
		public void actionPerformed(ActionEvent e) { MainPanel.getInstance().onSendEmail(); }
	}

	class FaxAction extends LiveAction
	{
		public FaxAction() { super("DocManager.SendDocumentsByFax", "fax.png"); }
			
		public void actionPerformed(ActionEvent e) { MainPanel.getInstance().onSendFax(); }
	}

	class ShareAction extends LiveAction
	{
		public ShareAction() { super("DocManager.Share", "shareDocs16.png"); }
			
		public void actionPerformed(ActionEvent e) { MainPanel.getInstance().onShare(); }
	}

	class CoverSheetAction extends LiveAction
	{	private JPopupMenu jCover;
		public CoverSheetAction()
		{	super("DocManager.FaxCover", "faxcover.png");
			openCoverSheetAction = new OpenCoverSheetAction();
			emailCoverSheetAction = new EmailCoverSheetAction();
			faxCoverSheetAction = new FaxCoverSheetAction();
			jCover = new JPopupMenu();
			jCover.add(openCoverSheetAction);
			jCover.add(emailCoverSheetAction);
			jCover.add(faxCoverSheetAction);
		}
		public void actionPerformed(ActionEvent e)
		{	Object obj = e.getSource();	if(obj instanceof FlyoverButton)
			{ FlyoverButton btn = (FlyoverButton) obj;
			  int y = btn.getHeight() + 10; jCover.show(btn, 0, y);
			}
		}
	}
	
	class EmailCoverSheetAction extends LiveAction
	{
		public EmailCoverSheetAction()
		{ super("DocManager.EmailCover", "email.png"); }
	
		public void actionPerformed(ActionEvent e)
		{
			MainPanel.getInstance().onSendEmailCoverSheet();
	}	}
	
	class FaxCoverSheetAction extends LiveAction
	{
		public FaxCoverSheetAction()
		{ super("DocManager.FaxingCover", "fax.png"); }
	
		public void actionPerformed(ActionEvent e)
		{
			MainPanel.getInstance().onSendFaxCoverSheet();
	}	}
	
	class OpenCoverSheetAction extends LiveAction
	{
		public OpenCoverSheetAction()
		{ super("DocManager.OpenCover", "faxcover.png"); }
		
		/**
		 * Decodes the service's base64 coversheet into a temporary PDF and opens it with the OS
		 * viewer. The wait indicator is cleared whether or not a coversheet came back.
		 */
		public void actionPerformed(ActionEvent e)
		{
			showWait(true);
			Thread t = new Thread(new Runnable()
			  { public void run()
				{ String b64Data = getb64Coversheet();
				  if(b64Data != null)
				  { try
					{ byte[] byteData = Base64.getMimeDecoder().decode(b64Data);
					  // Create a temporary file for the cover sheet
					  File tmpFile = File.createTempFile("Faxcoversheet", ".pdf");
					  // Create the file stream that will be used to save the contents
					  FileOutputStream fos = new FileOutputStream(tmpFile);
					  // Start writing out the file
					  fos.write(byteData);
					  // now shutdown the stream and write the contents to the disk
					  fos.close();
					  openDocument(tmpFile.toURI());
					}
					catch (IOException ex) { ex.printStackTrace(); }
				  }
				  showWait(false);
				}
			  }
			);
			t.run();
	}	}
	
	class DeleteAction extends LiveAction
	{
		public DeleteAction()
		{ super("DocManager.Delete", "delete.png"); }

		/**
		 * Builds a confirmation listing every selected name except the root. The list shows 3 to 8
		 * rows and is capped at 350 pixels wide. When capped, the horizontal scrollbar's height is
		 * added so the bar does not hide the last line.
		 */
		public void actionPerformed(ActionEvent e)
		{ TreePath[] paths = docTree.getSelectionPaths();
		  if(paths == null) return;	// for cases where the button is incorrectly enabled
		  
		  // display warning with list of selected nodes
		  Vector<String> lines = new Vector<String>();
		  for(TreePath path : paths)
		  { DefaultMutableTreeNode selected = (DefaultMutableTreeNode) path.getLastPathComponent();
			if(selected == rootNode) continue;	// safety measure
			lines.add(selected.toString());
		  }
		  if(lines.size() > 0)
		  { Box box = Box.createVerticalBox();
			JLabel label = new JLabel(Resources.getString("DocManager.DeleteMessage"));
			label.setAlignmentX(JLabel.CENTER_ALIGNMENT);
			box.add(label);
			box.add(Box.createVerticalStrut(10));
			
			// text area with all lines in it
			JTextArea text = new JTextArea();
			text.setEditable(false); text.setEnabled(false);
			text.setDisabledTextColor(Color.BLACK);
			for(int i=0; i<lines.size()-1; i++) { text.append(lines.get(i) + "\n"); }
			text.append(lines.lastElement());
			text.setCaretPosition(0);
			if(lines.size() < 3) { text.setRows(3); }
			else if(lines.size() > 8) { text.setRows(8); }
			JScrollPane scroll = new JScrollPane(text);
			Dimension dim = scroll.getPreferredSize();
			if(dim.width > 350)
			{ dim.width = 350; dim.height += scroll.getHorizontalScrollBar().getPreferredSize().height;
			  scroll.setPreferredSize(dim);
			}
			box.add(scroll);
			
			int dialogResult = JOptionPane.showConfirmDialog(hostPanel, box, Resources.getString("DocManager.Delete"), JOptionPane.OK_CANCEL_OPTION);
			if(dialogResult != JOptionPane.OK_OPTION) { return; }
		  }
		  
		  boolean changed = false;
		  long freeSpace = 0;
		  for(TreePath path : paths)
		  { DefaultMutableTreeNode selected = (DefaultMutableTreeNode) path.getLastPathComponent();
			if(selected == rootNode) continue;	// stop folly if root included
			// Deleting a folder first detaches its subtree, so a selected descendant then has that
			// folder as its root and is skipped; the server delete of the folder covers it.
			if(selected.getRoot() != rootNode) // skip nodes whose parent was already deleted
			{ continue; }
			DMObject obj = (DMObject) selected.getUserObject();
			DMObject.Status result = obj.delete(webServices);
			if (result == DMObject.Status.OK)
			{ freeSpace += getTotalUsageByTXN(selected);
			  treeModel.removeNodeFromParent(selected);
			  selected.removeAllChildren();
			  changed = true;
			}
			else if(result == DMObject.Status.ERR) { JOptionPane.showMessageDialog(hostPanel, webServices.getMessage()); }
		  }
		  if(changed)
		  { jPanelUsage.updateSpaceUsed(freeSpace * -1);
			jPanelUsage.setProgressValue(getTotalUsageByTXN(rootNode));
			setActionStatus(null);
		  }
		}
	}
	
	class ShowAllAction extends LiveAction
	{
	  public ShowAllAction()
	  { super("DocManager.ShowAll", "fetch.png"); }
	  public void actionPerformed(ActionEvent e) { showAllVersions(true); }
	}

	class HideAllAction extends LiveAction
	{
	  public HideAllAction()
	  { super("DocManager.HideAll", "hide.png"); }
	  /**
	   * Containers are collected first and hidden afterwards, because hideVersions replaces
	   * children and would disturb the enumeration if done during the walk.
	   */
	  public void actionPerformed(ActionEvent e)
	  { if(rootNode != null)
	    { ArrayList<DefaultMutableTreeNode> verNodes = new ArrayList<DefaultMutableTreeNode>();
		  Enumeration nodes = rootNode.depthFirstEnumeration();
		  while(nodes.hasMoreElements())
		  { DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
		    if(node.getUserObject() instanceof DMVersion) verNodes.add(node);
		  }
		  for(DefaultMutableTreeNode verNode : verNodes) { hideVersions(verNode); }
	} } }
	
	class EmailTokenAction extends LiveAction
	{
		public EmailTokenAction()
		{ super("DocManager.EmailToken", "email.png"); }

		/**
		 * The modal form gathers the recipient, subject and message. The service call is made only
		 * when the user chose to send and the transaction has an id. The transaction's display
		 * name is sent along with the form text.
		 */
		public void actionPerformed(ActionEvent e)
		{ final EmailTokenForm sendForm = new EmailTokenForm(frameOwner);
		  sendForm.setLocationRelativeTo(hostPanel);
		  sendForm.setVisible(true);
		  if(sendForm.doSend && !needsSave())
		  { showWait(true);
			final String addr = sendForm.emailAddr;
			final String sub = sendForm.subject;
			final String msg = sendForm.message;
			final DMTransaction  txn = (DMTransaction) rootNode.getUserObject();
			final String txnAddr = MainPanel.getInstance()._Document.getDatumValue(401);
			Thread t = new Thread(new Runnable()
			  { public void run()
				{ boolean success = webServices.SendDocumentsEmail(addr, sub, msg, txn.toString(), txnAddr);
				  showWait(false);
				  if(success)
				  { JOptionPane.showMessageDialog(hostPanel, Resources.getString("DocManager.EmailTokenSuccess")); }
				  else
				  { String templ = Resources.getString("DocManager.EmailTokenFailure");
					String errMsg = MessageFormat.format(templ, webServices.getMessage());
					JOptionPane.showMessageDialog(hostPanel, errMsg);
				  }
				}
			  }
			);
			t.run();
		  }
		  sendForm.dispose();
	}	}
	
	class EmailDocsDirectAction extends LiveAction
	{
		public EmailDocsDirectAction()
		{ super("DocManager.EmailLocal", "email.png"); }
		
		/**
		 * Asks the service for a document token and opens the local mail client with a mailto
		 * built from resource templates. On macOS the whole subject and body are URL-encoded, with
		 * "+" turned into %20 and encoded percent signs turned back into literal ones. On Windows
		 * only the token is encoded.
		 */
		public void actionPerformed(ActionEvent e)
		{
			String token = webServices.GetDocumentsEmailToken();
			if(token != null && token.length() != 0)
			{
				String osName = System.getProperty("os.name");
				try
				{
					if (osName.startsWith("Mac OS"))
					{
						// Mac requires UTF-8 encoding
						String tokenStr = "DOCREF:{" + token + "}";
						String sub = URLEncoder.encode(tokenStr, "UTF-8");
						String body = MessageFormat.format(Resources.getString("DocManager.EmailLocalBody"), tokenStr);
						body = URLEncoder.encode(body, "UTF-8").replaceAll("\\+", "%20").replaceAll("\\%25", "%");
						String mailto = MessageFormat.format(Resources.getString("DocManager.EmailLocalMailto"), 
								Resources.getString("DocManager.EmailLocalTo"), sub, body);
						String[] cmd = new String[2];
						cmd[0] = "open";
						cmd[1] = mailto;
						Runtime.getRuntime().exec(cmd);
					}
					else if (osName.startsWith("Windows"))
					{	// Windows can take default
						String tokenStr = "DOCREF:{" + URLEncoder.encode(token, "UTF-8") + "}";
						String body = MessageFormat.format(Resources.getString("DocManager.EmailLocalBody"), tokenStr);
						String mailto = MessageFormat.format(Resources.getString("DocManager.EmailLocalMailto"), 
								Resources.getString("DocManager.EmailLocalTo"), tokenStr, body);
						String[] cmd = new String[3];
						cmd[0] = "rundll32";
						cmd[1] = "url.dll,FileProtocolHandler";
						cmd[2] = mailto;
						Runtime.getRuntime().exec(cmd);
					}
					else
					{ JOptionPane.showMessageDialog(hostPanel, Resources.getString("DocManager.OSUnsupported"), 
							Resources.getString("DocManager.Error"), JOptionPane.ERROR_MESSAGE); }
				} catch (UnsupportedEncodingException e1) { e1.printStackTrace(); }
				catch (IOException e2) { e2.printStackTrace(); }
			}
			else { JOptionPane.showMessageDialog(hostPanel, webServices.getMessage()); }
		}
		
	}
	
	class ArchiveAction extends LiveAction
	{	private JPopupMenu jArchive;
		/**
		 * Creates the save and load sub-actions; a flyover button click shows them in a popup 10
		 * pixels below the button.
		 */
		public ArchiveAction()
		{	super("DocManager.Archive", "archive.png");
			saveArchiveAction = new SaveArchiveAction();
			loadArchiveAction = new LoadArchiveAction();
			jArchive = new JPopupMenu();
			jArchive.add(saveArchiveAction);
			jArchive.add(loadArchiveAction);
		}
		public void actionPerformed(ActionEvent e)
		{	Object obj = e.getSource();	if(obj instanceof FlyoverButton)
			{ FlyoverButton btn = (FlyoverButton) obj;
			  int y = btn.getHeight() + 10; jArchive.show(btn, 0, y);
			}
		}
	}
	
	class SaveArchiveAction extends LiveAction
	{
		public SaveArchiveAction()
		{ super("DocManager.SaveArchive", "archive.png"); }
		
		/**
		 * The chosen target file is fixed first. The form export runs only when forms exist, and
		 * otherwise the archive holds just the document tree.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if(rootNode == null) return;
			final File selected = getOutputLocation();
			if(selected != null)
			{ (new SwingWorker()
			  { public Object construct()
				{ return hasForms ? MainPanel.getInstance().getExportList(true) : null; }
				public void finished()
				{ File[] files = (File[]) get();
				  String[] about = MainPanel.getInstance().getAboutText();
				  saveArchive(selected, files, about);
			} 	} ).start(); }
		}
		
		/**
		 * A name with no extension gets ".zip". The pattern needs at least one character, a dot
		 * and then non-dot characters, so "report" and "report." both get it and "a.tar" does not.
		 * For an existing file, Yes overwrites, Cancel aborts, and No or closing the dialog asks
		 * for another location.
		 */
		private File getOutputLocation()
		{
			JFileChooser jfc = new JFileChooser(); int option;
			do
			{
				int result = jfc.showSaveDialog(hostPanel);
				if(result != JFileChooser.APPROVE_OPTION) return null;
				
				File selected = jfc.getSelectedFile();
				String filePath = selected.getAbsolutePath();
				if(!selected.getName().matches(".+\\.[^\\.]+$")) { filePath += ".zip"; }
				File archFile = new File(filePath);
				if(!archFile.exists()) return archFile;
				String msg = Resources.format("DocManager.Overwrite", filePath);
				option = JOptionPane.showConfirmDialog(hostPanel, msg);
				switch(option)
				{
					case JOptionPane.YES_OPTION: return archFile;
					case JOptionPane.CANCEL_OPTION: return null;
				}
				// ask again on re-select
			} while(true);
	}	}
	
	class LoadArchiveAction extends LiveAction
	{
		public LoadArchiveAction()
		{ super("DocManager.LoadArchive", "archive.png"); }
		
		/**
		 * The archive may carry a transaction, which is handed to the host first. When a tree is
		 * open the user may be asked to save. The documents load only if a transaction id exists
		 * afterwards.
		 */
		public void actionPerformed(ActionEvent e)
		{ JFileChooser jfc = new JFileChooser();
		  ExtensionFilter zipFilter = new ExtensionFilter("Zip Files", "zip");
		  jfc.addChoosableFileFilter(zipFilter); jfc.setFileFilter(zipFilter);
		  jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		  int result = jfc.showOpenDialog(hostPanel);
		  if (result == JFileChooser.APPROVE_OPTION)
		  { File selected = jfc.getSelectedFile();
			if(!selected.exists()) { return; }
			File txn = extractTxn(selected);
			if(txn != null) { MainPanel.getInstance().handleArchiveTxn(txn); }
			if(rootNode != null) { needsSave(); }
			if(transId.length() == 0)
			{ JOptionPane.showMessageDialog(hostPanel, Resources.getString("DocManager.NoTransaction"));
			  return;
			}
			loadArchive(selected);
		} }
	}
	
	class RefreshAction extends LiveAction
	{
		public RefreshAction()
		{ super("DocManager.Refresh", "refresh.png"); }
		
		public void actionPerformed(ActionEvent e) { refresh(); }
	}
	
	class MoveAction extends LiveAction
	{
		public MoveAction()
		{ super("DocManager.Move", "move.png"); }
		
		/**
		 * A folder cannot be moved into itself or any descendant: isNodeDescendant is true for the
		 * node itself, so these are removed from the choices. The selected folder stays first in
		 * the list as the default. The moved node goes to the end of the destination.
		 */
		public void actionPerformed(ActionEvent e)
		{ DefaultMutableTreeNode toMove = (DefaultMutableTreeNode) docTree.getLastSelectedPathComponent();
		  if(toMove == null) return;
		  ArrayList<DefaultMutableTreeNode> folders = getFolderList();
		  if(((DMObject)toMove.getUserObject()).isFolder())
		  { // remove children and self from list
			ArrayList<DefaultMutableTreeNode> toRemove = new ArrayList<DefaultMutableTreeNode>();
			for(DefaultMutableTreeNode folder : folders) { if(toMove.isNodeDescendant(folder)) toRemove.add(folder); }
			for(DefaultMutableTreeNode remove : toRemove) { folders.remove(remove); }
		  }
		  String msg = Resources.format("DocManager.ChooseFolder", toMove.toString());
		  DefaultMutableTreeNode dest = (DefaultMutableTreeNode)
			  JOptionPane.showInputDialog(hostPanel, msg, Resources.getString("DocManager.Move"),
										  JOptionPane.QUESTION_MESSAGE, null, folders.toArray(), folders.get(0));
		  if(dest != null)
		  { DMObject srcObj = (DMObject)toMove.getUserObject();
			DMObject dstObj = (DMObject)dest.getUserObject();
			float newPos = getPosForAdd(dest);
			DMObject.Status status = DMObject.Status.OK;
			// A version row is promoted to an ordinary file with toFile; any other node is moved
			// with move. Either way the same end position is used.
			if(!srcObj.isFileVersion()) { status = srcObj.move(webServices, dstObj.getId(), newPos); }
			else { status = srcObj.toFile(webServices, dstObj.getId(), newPos); }
			if(status == DMObject.Status.OK)
			{ treeModel.removeNodeFromParent(toMove);
			  treeModel.insertNodeInto(toMove, dest, dest.getChildCount());
			  docTree.expandPath(new TreePath(dest.getPath()));
			}
			else if(status == DMObject.Status.ERR)
			{ JOptionPane.showMessageDialog(hostPanel, webServices.getMessage()); }
	} } }
	
	class HelpAction extends LiveAction
	{
		public HelpAction() { super("DocManager.Help", "help.png"); }
		
		public void actionPerformed(ActionEvent e)
		{ MainPanel.showHelp(Resources.getString("DocManager.HelpUrl")); }
	}
	
	class HelpRealFastAction extends LiveAction
	{
		public HelpRealFastAction() { super("DocManager.HelpRealFast", "helprealfast.png"); }
		
		public void actionPerformed(ActionEvent e)
		{ MainPanel.showHelp(Resources.getString("DocManager.HelpRealFastUrl")); }
	}
	
	class PopupListener extends MouseAdapter
	{	public void mouseClicked(MouseEvent e)
		{  if (!SwingUtilities.isLeftMouseButton(e)) { return; }
		   if (e.getClickCount() == 2)
		   { TreePath path = docTree.getPathForLocation(e.getX(), e.getY());
			 if (path != null)
			 { DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			   DMObject obj = (DMObject) node.getUserObject();
			   if (obj instanceof DMFile) { downloadFile(node); }
			   else if (obj instanceof DMVersion) { downloadFile(node.getFirstLeaf()); }
			   else if (docTree.isExpanded(path)) { docTree.collapsePath(path); }
			   else { docTree.expandPath(path); }
	}  }	}

		/**
		 * Right-press selects the row under the pointer unless it is already selected, so an
		 * existing multi-selection survives. The popup trigger is checked on both press and
		 * release because platforms raise it on different events.
		 */
		public void mousePressed(MouseEvent e)
		{ if (SwingUtilities.isRightMouseButton(e))
		  { int row = docTree.getRowForLocation(e.getX(), e.getY());
			if (!docTree.isRowSelected(row)) { docTree.setSelectionRow(row); }
		  }
		  maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) { maybeShowPopup(e); }

		private void maybeShowPopup(MouseEvent e)
		{ if (e.isPopupTrigger()) { popup.show(e.getComponent(), e.getX(), e.getY()); } }
	}
	
	/**
	 * Overrides valueForPathChanged, so a finished edit renames the object through the service
	 * instead of replacing the node's user object with the edited string.
	 */
	class DMTreeModel extends DefaultTreeModel
	{
		public DMTreeModel(TreeNode root)
		{ super(root); addTreeModelListener(new DMTreeModelListener(this)); }
		
		public void valueForPathChanged(TreePath path, Object newValue)
		{ DefaultMutableTreeNode aNode = (DefaultMutableTreeNode) path.getLastPathComponent();
		  updateName(aNode, newValue);
		}
	}
	
	/**
	 * Sizes below 1024 bytes are shown as bytes, such as "512B."; larger ones are converted to
	 * kilobytes (2048 becomes 2.0) and formatted by the usage panel.
	 */
	private String getDisplaySizeBytes(long size)
	{
	    if(size < kb) { return String.valueOf(size) + "B."; }
	    return UsagePanel.getDisplaySize(size / kb);
	}

	/**
	 * Only an added selection updates action states and, for a file, the size and creation date
	 * labels. A removed selection blanks both labels.
	 */
	public void valueChanged(TreeSelectionEvent e)
	{ String size = "", date = "";
	  if(e.isAddedPath())
	  { DefaultMutableTreeNode selected = (DefaultMutableTreeNode)e.getPath().getLastPathComponent();
	    setActionStatus(selected);
		if(selected.getUserObject() instanceof DMFile)
		{ DMFile file = (DMFile)selected.getUserObject();
		  size = getDisplaySizeBytes(file.getSize());
		  date = file.getCreatedDate();
		}
	  }
	  jLabelStatusSize.setText(size); jLabelStatusDate.setText(date);
	}
	
	private Frame frameOwner;
	private JPanel hostPanel;
	private JComponent waitComp;
	private JPanel tabPanel = null;
	private JPanel otherDocsPanel;
	private JPanel toolbar;
	private JTree docTree = null;
	private JPopupMenu popup = null;
	private JPanel jPanelStatus = null;
	private JLabel jLabelStatusSize = null;
	private JLabel jLabelStatusDate = null;
	private UsagePanel jPanelUsage = null;
	private JLabel lblSize;
	private JLabel lblDate;
	
	private LiveAction uploadAction;
	private LiveAction deleteAction;
	private LiveAction renameAction;	
	private LiveAction folderAction;
	private LiveAction versionAction;	
	private LiveAction emailAction;
	private LiveAction coverSheetAction;	
	private LiveAction openCoverSheetAction;	
	private LiveAction emailCoverSheetAction;
	private LiveAction faxCoverSheetAction;
	private LiveAction faxAction;
	private LiveAction openAction;
	private LiveAction showAllAction;
	private LiveAction addVersionAction;
	private LiveAction toVersionAction;
	private LiveAction emailTokenAction;
	private LiveAction archiveAction;
	private LiveAction helpAction;
	private LiveAction saveArchiveAction;
	private LiveAction loadArchiveAction;
	private LiveAction addFormAction;
	private LiveAction refreshAction;
	private LiveAction hideAllAction;
	private LiveAction moveAction;
	private LiveAction helpRealFastAction;
	private LiveAction shareAction;

	/**
	 * Root of the open transaction's tree; null when no transaction is open, which many methods
	 * check before use.
	 */
	private DefaultMutableTreeNode rootNode;
	private DMTreeModel treeModel;

	private String userId = "";
	/**
	 * An empty string means no saved transaction, which needsSave and getb64Coversheet test for.
	 */
	private String transId = "";
	private String locationId = "";
	private WebServices webServices;

	private String userName;

	private boolean isDocument;
	private boolean hasForms;
	private boolean isLocked;
	/**
	 * When set, uploads, renames and archive loads send locationId as the owner id; otherwise they
	 * send an empty string.
	 */
	private boolean isTemplate;
	
	private List<LocaleChangeListener> localeListeners = new ArrayList<LocaleChangeListener>();
	
	private FlyoverButton helpRealFastButton = null;
	
	private static final int idxUsed = 0, idxTotal = 1;
}
