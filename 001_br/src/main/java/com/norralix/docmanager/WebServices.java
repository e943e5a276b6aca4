package com.norralix.docmanager;

import org.w3c.dom.Node;

/**
 * Client of the document manager web service (SOAP, through
 * SoapClientProtocol; endpoint from the bundle keys WebServices.*).
 * Every call sends the parameters userId and transactionId of this
 * instance, then the method's own parameters named as the Java arguments
 * below. The result element <Method>Result holds:
 * a list of items (GetRootTree, GetFileVersions, GetNameSuggestions);
 * "true" for the boolean calls, any other text being the error message;
 * a number greater than 0 for the id/version calls, any other text being the
 * error message; a text for the string calls.
 * A failed call returns false, 0, "" or null and leaves the reason in
 * getMessage().
 */
public class WebServices {

	private String userId;
	private String transactionId;
	private String message = "";
	private long baseFolderId = 0;

	public WebServices(String userId, String transId) {
		this.userId = userId;
		this.transactionId = transId;
	}

	public void updateTransId(String transId) {
		if (!transId.equals(transactionId))
			baseFolderId = 0;
		transactionId = transId;
	}

	/** Last error text (of the server or of the connection). */
	public String getMessage() {
		return message;
	}

	private SoapClientProtocol newRequest(String method) {
		SoapClientProtocol soap = new SoapClientProtocol();
		soap.MethodName = method;
		soap.AddParameter("userId", userId);
		soap.AddParameter("transactionId", transactionId);
		return soap;
	}

	private Node call(SoapClientProtocol soap) {
		message = "";
		try {
			Node node = soap.sendRequest();
			if (node == null)
				message = new RemoteCallFailure(RemoteCallFailure.SERVER_ERROR).getMessage();
			return node;
		} catch (com.pelvaren.javaforms.util.RemoteCallFailure e) {
			message = e.getMessage();
			return null;
		}
	}

	private String callString(SoapClientProtocol soap) {
		Node node = call(soap);
		return (node == null) ? null : node.getTextContent();
	}

	private boolean callBool(SoapClientProtocol soap) {
		String text = callString(soap);
		if (text == null)
			return false;
		if (text.trim().equals("true"))
			return true;
		message = text;
		return false;
	}

	private long callLong(SoapClientProtocol soap) {
		String text = callString(soap);
		if (text == null)
			return 0;
		try {
			long value = Long.parseLong(text.trim());
			if (value > 0)
				return value;
		} catch (NumberFormatException e) {
		}
		message = text;
		return 0;
	}

	// root folder of the transaction

	/**
	 * Makes sure the transaction's root folder is known, creating it on the
	 * server when create is true and it does not exist yet.
	 */
	public boolean CheckRootFolder(boolean create) {
		if (baseFolderId > 0)
			return true;
		if (transactionId == null || transactionId.length() == 0)
			return false;
		SoapClientProtocol soap = newRequest("CheckRootFolder");
		soap.AddParameter("create", create);
		baseFolderId = callLong(soap);
		return baseFolderId > 0;
	}

	public boolean CheckRootFolder() {
		return CheckRootFolder(true);
	}

	public long getBaseFolderId() {
		CheckRootFolder(true);
		return baseFolderId;
	}

	// tree queries

	public Node GetRootTree() {
		return call(newRequest("GetRootTree"));
	}

	public Node GetFileVersions(long id) {
		SoapClientProtocol soap = newRequest("GetFileVersions");
		soap.AddParameter("id", String.valueOf(id));
		return call(soap);
	}

	public Node GetNameSuggestions(String ownerId) {
		SoapClientProtocol soap = newRequest("GetNameSuggestions");
		soap.AddParameter("ownerId", ownerId);
		return call(soap);
	}

	// documents

	/**
	 * Stores a new document (docId 0: returns its id) or a new version of a
	 * document (returns the version number); 0 on failure.
	 */
	public long StoreDocument(long docId, int version, String name, long parentId, String data, String ext,
			long size, float position, String locationId) {
		SoapClientProtocol soap = newRequest("StoreDocument");
		soap.AddParameter("docId", String.valueOf(docId));
		soap.AddParameter("version", String.valueOf(version));
		soap.AddParameter("name", name);
		soap.AddParameter("parentId", String.valueOf(parentId));
		soap.AddParameter("data", data);
		soap.AddParameter("ext", ext);
		soap.AddParameter("size", String.valueOf(size));
		soap.AddParameter("position", String.valueOf(position));
		soap.AddParameter("locationId", locationId);
		return callLong(soap);
	}

	/** Base64 content of a document version, "" on failure. */
	public String GetDocumentContent(long id, int version) {
		SoapClientProtocol soap = newRequest("GetDocumentContent");
		soap.AddParameter("id", String.valueOf(id));
		soap.AddParameter("version", String.valueOf(version));
		String data = callString(soap);
		if (data == null)
			return "";
		if (data.length() == 0 && message.length() == 0)
			message = new RemoteCallFailure(RemoteCallFailure.SERVER_ERROR).getMessage();
		return data;
	}

	// folders

	public long CreateFolder(String name, long parentId, float position) {
		SoapClientProtocol soap = newRequest("CreateFolder");
		soap.AddParameter("name", name);
		soap.AddParameter("parentId", String.valueOf(parentId));
		soap.AddParameter("position", String.valueOf(position));
		return callLong(soap);
	}

	// operations

	public boolean RenameFile(long id, int version, long parentId, String name, String ownerId) {
		SoapClientProtocol soap = newRequest("RenameFile");
		soap.AddParameter("id", String.valueOf(id));
		soap.AddParameter("version", String.valueOf(version));
		soap.AddParameter("parentId", String.valueOf(parentId));
		soap.AddParameter("name", name);
		soap.AddParameter("ownerId", ownerId);
		return callBool(soap);
	}

	public boolean RenameFolder(long id, String name) {
		SoapClientProtocol soap = newRequest("RenameFolder");
		soap.AddParameter("id", String.valueOf(id));
		soap.AddParameter("name", name);
		return callBool(soap);
	}

	/** Deletes one version of a file, or the whole file when version is 0. */
	public boolean DeleteFile(long id, int version) {
		SoapClientProtocol soap = newRequest("DeleteFile");
		soap.AddParameter("id", String.valueOf(id));
		soap.AddParameter("version", String.valueOf(version));
		return callBool(soap);
	}

	public boolean DeleteFolder(long id) {
		SoapClientProtocol soap = newRequest("DeleteFolder");
		soap.AddParameter("id", String.valueOf(id));
		return callBool(soap);
	}

	public boolean ChangeFileOrder(long id, float position) {
		SoapClientProtocol soap = newRequest("ChangeFileOrder");
		soap.AddParameter("id", String.valueOf(id));
		soap.AddParameter("position", String.valueOf(position));
		return callBool(soap);
	}

	public boolean ChangeFolderOrder(long id, float position) {
		SoapClientProtocol soap = newRequest("ChangeFolderOrder");
		soap.AddParameter("id", String.valueOf(id));
		soap.AddParameter("position", String.valueOf(position));
		return callBool(soap);
	}

	public boolean MoveFile(long id, long parentId, float position, String name) {
		SoapClientProtocol soap = newRequest("MoveFile");
		soap.AddParameter("id", String.valueOf(id));
		soap.AddParameter("parentId", String.valueOf(parentId));
		soap.AddParameter("position", String.valueOf(position));
		soap.AddParameter("name", name);
		return callBool(soap);
	}

	public boolean MoveFolder(long id, long parentId, float position, String name) {
		SoapClientProtocol soap = newRequest("MoveFolder");
		soap.AddParameter("id", String.valueOf(id));
		soap.AddParameter("parentId", String.valueOf(parentId));
		soap.AddParameter("position", String.valueOf(position));
		soap.AddParameter("name", name);
		return callBool(soap);
	}

	/** Copies the documents of a template into this transaction. */
	public boolean CopyDocumentsTree(String templateId) {
		SoapClientProtocol soap = newRequest("CopyDocumentsTree");
		soap.AddParameter("templateId", templateId);
		return callBool(soap);
	}

	public boolean SendDocumentsEmail(String address, String subject, String message, String transactionName,
			String transactionAddress) {
		SoapClientProtocol soap = newRequest("SendDocumentsEmail");
		soap.AddParameter("address", address);
		soap.AddParameter("subject", subject);
		soap.AddParameter("message", message);
		soap.AddParameter("transactionName", transactionName);
		soap.AddParameter("transactionAddress", transactionAddress);
		return callBool(soap);
	}

	/** date as yyyyMMdd */
	public boolean SetExpirationOverride(String date) {
		SoapClientProtocol soap = newRequest("SetExpirationOverride");
		soap.AddParameter("date", date);
		return callBool(soap);
	}

	// versions

	/** Makes a file a version of file refId; returns the new version number. */
	public int File2Version(long id, int version, long parentId, long refId, long folderId, float position) {
		SoapClientProtocol soap = newRequest("File2Version");
		soap.AddParameter("id", String.valueOf(id));
		soap.AddParameter("version", String.valueOf(version));
		soap.AddParameter("parentId", String.valueOf(parentId));
		soap.AddParameter("refId", String.valueOf(refId));
		soap.AddParameter("folderId", String.valueOf(folderId));
		soap.AddParameter("position", String.valueOf(position));
		return (int) callLong(soap);
	}

	/** Makes a version a file of its own; returns the new file id. */
	public long Version2File(long id, int version, long parentId, long folderId, float position) {
		SoapClientProtocol soap = newRequest("Version2File");
		soap.AddParameter("id", String.valueOf(id));
		soap.AddParameter("version", String.valueOf(version));
		soap.AddParameter("parentId", String.valueOf(parentId));
		soap.AddParameter("folderId", String.valueOf(folderId));
		soap.AddParameter("position", String.valueOf(position));
		return callLong(soap);
	}

	// texts

	/** Base64 PDF of the fax cover sheet of the transaction. */
	public String GenerateFaxCoversheet(String transId, String userName, String transactionName) {
		SoapClientProtocol soap = new SoapClientProtocol();
		soap.MethodName = "GenerateFaxCoversheet";
		soap.AddParameter("userId", userId);
		soap.AddParameter("transactionId", transId);
		soap.AddParameter("userName", userName);
		soap.AddParameter("transactionName", transactionName);
		return callString(soap);
	}

	public String GetDocumentsEmailToken() {
		return callString(newRequest("GetDocumentsEmailToken"));
	}

	/** "created/expires/override" dates of the transaction's documents. */
	public String GetExpiration() {
		return callString(newRequest("GetExpiration"));
	}

	/** "usedKB/totalKB" of the user's storage. */
	public String GetUsedSpace() {
		return callString(newRequest("GetUsedSpace"));
	}
}
