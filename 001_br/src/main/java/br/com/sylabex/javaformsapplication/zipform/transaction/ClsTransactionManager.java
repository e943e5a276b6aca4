/*
 * Builds the lists of transactions and templates shown to the user by combining records read from
 * local files with records fetched from the web service. The private loaders fill four source
 * lists: server and local transactions, and server and local templates. The merge methods then
 * pair each local record with the first server record whose GUID matches case-insensitively,
 * wrapping both in a ClsSyncTransaction, and append any server records left unpaired. Flags
 * recorded during server calls, such as whether the call succeeded and whether every server
 * transaction fit in the returned page, shape the merged result and are exposed to callers. The
 * include* methods reload the sources and rebuild the merged list in one call, so callers only
 * read the returned list.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.javaformsapplication.online.AppletPanel;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.UserProfile;
import br.com.sylabex.javaformsapplication.zipform.ZipFormServices;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.io.File;
import java.util.ArrayList;

public class ClsTransactionManager {

    public MainPanel _mainPanel;
    private ArrayList<ClsZFOTransactionDetail> serverTransactions = null;
    private ArrayList<ClsTransactionDetail> localTransactions = null;
    private ArrayList<ClsTransactionDetail> localTemplates = null;
    private ArrayList<ClsZFOTransactionDetail> serverTemplates = null;
    private ArrayList<Reportable> transactionList = null;
    private ArrayList<Reportable> templateList = null;
    private String[] localFiles = null;
    private String[] templateFiles = null;
    private boolean isOnline = false;
    private boolean isSyncStatusAvailable = true;
    private boolean isAllServerTxnLoaded = false;
    private boolean loadAllTransactions = false;
    private boolean isAllServerTmplLoaded = true;

    /**
     * The client counts as online in applet mode, or when the current user has a non-empty
     * zfoMemberGuid.
     */
    public ClsTransactionManager(final MainPanel mainPanel) {
        this._mainPanel = mainPanel;
        isOnline = (MainPanel._FromApplet) ? true : (mainPanel.currentUser.zfoMemberGuid.length() > 0);
        Runtime.getRuntime().gc();
    }

    public boolean isOnlineMode() {
        // Recomputed on every call rather than cached, and unlike the constructor it also treats a
        // non-blank user ID as online.
        isOnline = (MainPanel._FromApplet) ? true : (MainPanel.getInstance().currentUser.zfoMemberGuid.length() > 0 || MainPanel.getInstance().currentUser._strUserID.trim().length() > 0);
        return isOnline;
    }

    /**
     * Loads from one source only, chosen by applet mode; the list for the other source keeps
     * whatever it held before.
     */
    public void loadTransactions() throws RemoteCallFailure {
        if (MainPanel._FromApplet) {
            serverTransactions = getServerTransactions();
        } else {
            localTransactions = getLocalTransactions();
        }
    }
    
    public void loadLocalTransactions() {
        localTransactions = getLocalTransactions();
    }

    /**
     * @return the names of the files in the transactions folder, after the local transactions were loaded
     */
    public String[] getLocalFiles() {
        // Null until a local scan has run; after a scan it is an empty array when the folder had
        // no entries.
        return localFiles;
    }
    
    public void loadServerTransactions() throws RemoteCallFailure {
        serverTransactions = getServerTransactions();
    }

    public void loadTemplates(boolean basedOnUserProfile) {
        if (MainPanel._FromApplet) {
            serverTemplates = getServerTemplates(basedOnUserProfile);
        } else {
            localTemplates = getLocalTemplates(basedOnUserProfile);
        }
    }

    /**
     * Asks the service for Active and Locked transactions; the page grows to 1000 items when
     * loadAllTransactions is set, and in applet mode a non-blank agentGuid narrows the request to
     * that agent.
     */
    private ArrayList<ClsZFOTransactionDetail> getServerTransactions() throws RemoteCallFailure {
        ArrayList<ClsZFOTransactionDetail> transactions = null;
        ZipFormServices.TransactionFilter filter = MainPanel.get_webService().getFilter();
        filter.addStatusList("Active");
        filter.addStatusList("Locked");
        if (loadAllTransactions) {
            filter.itemsPerPage = "1000";
        }
        if (MainPanel._FromApplet) {
            if (AppletPanel.agentGuid != null && AppletPanel.agentGuid.trim().length() > 0) {
                filter.agentId = AppletPanel.agentGuid;
            }
        }
        try {
            ZfoTransactionList list = MainPanel.get_webService().getZFOTransactionList(filter);
            transactions = list.getTransactions();
            int totalServerTxns = list.getTotalCount();
            // A partial page leaves more to fetch: for example, 50 returned of a total count of
            // 120 sets the flag false, while 120 of 120 sets it true.
            if (transactions.size() < totalServerTxns) {
                isAllServerTxnLoaded = false;
            } else {
                isAllServerTxnLoaded = true;
            }
            isSyncStatusAvailable = true;
            return transactions;
        } catch (RemoteCallFailure e) {
            // After a failure the merge marks local entries as having no sync status, and
            // reporting everything as loaded signals that there is nothing further to fetch; the
            // exception is then rethrown to the caller.
            isSyncStatusAvailable = false;
            isAllServerTxnLoaded = true;
            throw e;
        }
    }

    /**
     * Creates the folder if it is missing, then parses each plain file whose name holds "__" after
     * its first character and copies the summary fields into a new ClsTransactionDetail that
     * remembers its source file. Every entry name, parsed or not, ends up in localFiles. Returns
     * null when the folder has no entries.
     */
    private ArrayList<ClsTransactionDetail> getLocalTransactions() {
        ClsXmlDocument doc = new ClsXmlDocument(_mainPanel);
        File dir = new File(MainPanel._strLocalPath);
        if (!dir.isDirectory()) {
            dir.mkdir();
        }
        ArrayList<ClsTransactionDetail> TransactionsFromComputer = null;
        String[] files = null;
        // Reset before scanning so that localFiles reflects only this scan.
        localFiles = null;
        int li;
        if (dir.isDirectory()) {
            files = dir.list();
            String[] newFiles = new String[files.length];
            int pos = 0;
            for (String s : files) {
                // The list is created lazily on the first entry, so an empty folder returns null
                // rather than an empty list.
                if (TransactionsFromComputer == null) {
                    TransactionsFromComputer = new ArrayList<ClsTransactionDetail>();
                }
                File lsFile = new File(MainPanel._strLocalPath + File.separator + s);
                if (!lsFile.isDirectory()) {
                    // For example, "Smith__abc.xml" gives li = 5 and base name "Smith"; a name
                    // that starts with "__" gives li = 0 and is skipped, as is a name with no
                    // "__".
                    li = s.lastIndexOf("__");
                    if (li > 0) {
                        String baseName = s.substring(0, li);
                        newFiles[pos] = baseName;
                        // A single document object is reused across files, so its fields must be
                        // copied right after each load, before the next file overwrites them.
                        doc.loadTransaction(lsFile);
                        ClsTransactionDetail trans = new ClsTransactionDetail();
                        trans._strName = doc.oTransDetail._strName;
                        trans._strBuyer = doc.oTransDetail._strBuyer;
                        trans._strSeller = doc.oTransDetail._strSeller;
                        trans._strCreated = doc.oTransDetail._strCreated;
                        trans._strModifiedBy = doc.oTransDetail._strModifiedBy.replace("?", "");
                        trans._strGuId = doc.oTransDetail._strGuId;
                        trans.DateModified = doc.oTransDetail.DateModified;
                        trans._hasSignixStatus = doc.oTransDetail._hasSignixStatus;
                        trans._hasCyberSecurity = doc.oTransDetail._hasCyberSecurity;
                        trans._strAddress = doc.oTransDetail._strAddress;
                        trans._strCity =  doc.oTransDetail._strCity;
                        trans._strState = doc.oTransDetail._strState;
                        trans._strZip = doc.oTransDetail._strZip;
                
                        trans.setStoredFile(lsFile);
                        // Transaction and property type come from the parsed header as enum names
                        // rather than integer codes.
                        trans._strTransactionType = doc.oHeader.TransactionType.toString();
                        trans._strPropertyType = doc.oHeader.PropertyType.toString();
                        TransactionsFromComputer.add(trans);
                        pos++;
                    }
                }
            }
            // Copies every entry name, including subdirectories and files that were skipped above.
            if (files != null && files.length > 0) {
                localFiles = new String[files.length];
                pos = 0;
                for (String s : files) {
                    localFiles[pos] = s;
                    pos++;
                }
            }
        }
        // Ensures localFiles is non-null once a scan has run, even when the folder could not be
        // listed.
        if (localFiles == null) {
            localFiles = new String[0];
        }
        return TransactionsFromComputer;
    }
    
    /**
     * Collects the GUIDs of local transactions that have no server record with the same GUID. It
     * then asks the service for just those GUIDs and appends the results to serverTransactions, so
     * the next merge can pair them. A failed request is printed and ignored, which leaves
     * serverTransactions unchanged.
     */
    private void resolveUnmatchedLocalTransactions() {
        StringBuilder sb = new StringBuilder();        
        if (localTransactions != null) {
            boolean matchFound;
            loop_local_txns: for (ClsTransactionBase localTxn : localTransactions) {
                matchFound = false;
                if (serverTransactions != null) {
                    for (ClsZFOTransactionDetail serverTxn: serverTransactions) {
                        if (localTxn._strGuId.equalsIgnoreCase(serverTxn._strGuId)) {
                            matchFound = true;
                            // Jumping to the outer loop skips the append, so only unmatched GUIDs
                            // are collected.
                            continue loop_local_txns;
                        }
                    }
                }
                if (!matchFound) {
                    sb.append(",");
                    sb.append(localTxn._strGuId);
                }
            }
            if (sb.length() > 0) {
                // Each GUID was written with a leading comma, so dropping the first character
                // gives a plain list: ",A,B" becomes "A,B".
                sb.deleteCharAt(0);                
                try {
                    ArrayList<ClsZFOTransactionDetail> matchingServerTxns = 
                        MainPanel.get_webService().getZFOTransactionList(null, sb.toString()).getTransactions();
                    if (!matchingServerTxns.isEmpty()) {
                        if (serverTransactions == null) {
                            serverTransactions = new ArrayList<ClsZFOTransactionDetail>();
                        }
                        serverTransactions.addAll(matchingServerTxns);
                    }
                } catch (RemoteCallFailure ex) {
                    System.out.println("Error occurred getting server metadata for unmatched local GUID's: " + ex.getMessage());
                }

            }
        }
    }
    
    /**
     * Status scopes depend on the profile when basedOnUserProfile is set. An agent asks only for
     * Agent templates, a power user who is not an agent asks for Office and Agent, and anyone else
     * asks for Global, Office and Agent. Without profile filtering all three scopes are requested.
     */
    private ArrayList<ClsZFOTransactionDetail> getServerTemplates(boolean basedOnUserProfile) {
        ArrayList<ClsZFOTransactionDetail> transactions = null;
        ZipFormServices.TransactionFilter filter = MainPanel.get_webService().new TransactionFilter();
        UserProfile cp = _mainPanel.currentUser.userProfile;
        if (!basedOnUserProfile || (basedOnUserProfile && !cp._IsAgent && !cp._IsPowerUser)) {
            filter.addStatusList("Global");
        }
        if (!basedOnUserProfile || (basedOnUserProfile && !cp._IsAgent)) {
            filter.addStatusList("Office");
        }
        filter.addStatusList("Agent");
        try {
            ZfoTransactionList list = MainPanel.get_webService().getZFOTransactionList(filter);
            transactions = list.getTransactions();

        } catch (RemoteCallFailure ex) {
            // templates stay null when the server call fails
        }
        // This runs after both a successful and a failed request.
        MainPanel.get_webService().setShowWaitDialog(null);
        return transactions;
    }

    /**
     * Scans the template folder the same way as local transactions and also copies the status.
     * With profile filtering it drops the same scopes the server request leaves out. Unlike
     * localFiles, templateFiles stays null when the folder has no entries.
     */
    private ArrayList<ClsTransactionDetail> getLocalTemplates(boolean basedOnUserProfile) {
        ClsXmlDocument doc = new ClsXmlDocument(_mainPanel);
        File dir = new File(MainPanel._strTemplatePath);
        if (!dir.isDirectory()) {
            dir.mkdir();
        }
        ArrayList<ClsTransactionDetail> TemplatesFromComputer = null;
        String[] files = null;
        int li;
        templateFiles = null;
        if (dir.isDirectory()) {
            files = dir.list();
            String[] newFiles = new String[files.length];
            int pos = 0;
            for (String s : files) {
                if (TemplatesFromComputer == null) {
                    TemplatesFromComputer = new ArrayList<ClsTransactionDetail>();
                }
                File lsFile = new File(MainPanel._strTemplatePath + File.separator + s);
                if (!lsFile.isDirectory()) {
                    li = s.lastIndexOf("__");
                    if (li > 0) {
                        String baseName = s.substring(0, li);
                        newFiles[pos] = baseName;
                        doc.loadTransaction(lsFile);
                        if (basedOnUserProfile) {
                            UserProfile cp = _mainPanel.currentUser.userProfile;
                            // For example, an agent skips both "global" and "office" files, a
                            // power user who is not an agent skips only "global", and a plain user
                            // skips neither; the status is compared case-insensitively.
                            if ((doc.oTransDetail._strStatus.equalsIgnoreCase("global") && (cp._IsAgent || cp._IsPowerUser))
                                    || (doc.oTransDetail._strStatus.equalsIgnoreCase("office") && cp._IsAgent)) {
                                continue;
                            }
                        }
                        ClsTransactionDetail trans = new ClsTransactionDetail();
                        trans._strName = doc.oTransDetail._strName;
                        trans._strBuyer = doc.oTransDetail._strBuyer;
                        trans._strSeller = doc.oTransDetail._strSeller;
                        trans._strCreated = doc.oTransDetail._strCreated;
                        trans._strModifiedBy = doc.oTransDetail._strModifiedBy.replace("?", "");
                        trans._strGuId = doc.oTransDetail._strGuId;
                        trans._strStatus = doc.oTransDetail._strStatus;
                        trans.DateModified = doc.oTransDetail.DateModified;
                        trans._strAddress = doc.oTransDetail._strAddress;
                        trans._strCity = doc.oTransDetail._strCity;
                        trans._strState = doc.oTransDetail._strState;
                        trans._strZip = doc.oTransDetail._strZip;
                        
                        trans.setStoredFile(lsFile);
                        TemplatesFromComputer.add(trans);
                        pos++;
                    }
                }
            }
            // Includes the names of templates dropped by the profile filter.
            if (files != null && files.length > 0) {
                templateFiles = new String[files.length];
                pos = 0;
                for (String s : files) {
                    templateFiles[pos] = s;
                    pos++;
                }
            }
        }
        return TemplatesFromComputer;
    }

    public ArrayList<ClsZFOTransactionDetail> getServerTransactionsList() {
        return serverTransactions;
    }

    public ArrayList<ClsZFOTransactionDetail> getServerTemplateList() {
        return serverTemplates;
    }

    /**
     * Rebuilds the merged list from whatever the source lists currently hold, without reloading
     * either source.
     */
    public ArrayList<Reportable> getAllTransactions() {
        getAllTransactions(true, true);
        return transactionList;
    }

    /**
     * Uses the same local-then-server pairing as the private getAllTransactions, but always
     * includes both sources and never marks entries as lacking sync status. The list is rebuilt
     * from scratch on each call.
     */
    public ArrayList<Reportable> getAllTemplates() {
        templateList = new ArrayList<Reportable>();
        if (localTemplates != null && localTemplates.size() > 0) {
            for (int i = 0; i < localTemplates.size(); i++) {
                ClsSyncTransaction syncTrans = new ClsSyncTransaction();
                ClsTransactionDetail transaction = localTemplates.get(i);
                syncTrans.localTransaction = transaction;
                if (serverTemplates != null && serverTemplates.size() > 0) {
                    for (int j = 0; j < serverTemplates.size(); j++) {
                        ClsZFOTransactionDetail serverTrans = serverTemplates.get(j);
                        if (transaction._strGuId.equalsIgnoreCase(serverTrans._strGuId)) {
                            syncTrans.serverTransaction = serverTrans;
                            break;
                        }
                    }
                }
                templateList.add(syncTrans);
            }
        }
        if (serverTemplates != null && serverTemplates.size() > 0) {
            for (int j = 0; j < serverTemplates.size(); j++) {
                ClsZFOTransactionDetail serverTrans = serverTemplates.get(j);
                boolean found = false;
                // Only entries that already hold a server record are checked, so a server template
                // that is already paired with a local one is not added a second time.
                for (int k = 0; k < templateList.size(); k++) {
                    ClsSyncTransaction syncTrans = (ClsSyncTransaction) templateList.get(k);
                    ClsZFOTransactionDetail trans = syncTrans.serverTransaction;
                    if (trans != null && serverTrans._strGuId.equalsIgnoreCase(trans._strGuId)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    ClsSyncTransaction syncTrans = new ClsSyncTransaction();
                    syncTrans.serverTransaction = serverTrans;
                    templateList.add(syncTrans);
                }
            }
        }
        return templateList;
    }

    /**
     * Always refreshes the server list, and include decides whether local files are shown too.
     * With include set, a server failure is swallowed so local entries still appear, flagged
     * through isSyncStatusAvailable. Without include the failure propagates before the list is
     * rebuilt.
     */
    public ArrayList<Reportable> includeOfflineTransactions(boolean include) throws RemoteCallFailure {
        try {
            serverTransactions = getServerTransactions();
        } catch (RemoteCallFailure e) {
            if (!include) {
                throw e;
            }
        }
        if (include) {
            localTransactions = getLocalTransactions();
            resolveUnmatchedLocalTransactions();
            
        }
        getAllTransactions(include, true);
        return transactionList;
    }

    /**
     * Always rescans local files, and include adds a server refresh. A server failure propagates
     * before the merge, which leaves transactionList as it was.
     */
    public ArrayList<Reportable> includeOnlineTransactions(boolean include) throws RemoteCallFailure {
        localTransactions = getLocalTransactions();
        if (include) {
            serverTransactions = getServerTransactions();
            resolveUnmatchedLocalTransactions();
        }
        getAllTransactions(true, include);
        return transactionList;
    }

    /**
     * Clearing the flag first means every local entry in the rebuilt list is marked as having no
     * sync status.
     */
    public ArrayList<Reportable> includeOnlineFailed() {
        isSyncStatusAvailable = false;
        getAllTransactions(true, false);
        return transactionList;
    }

    /**
     * First pass wraps each local record and attaches the first server record with the same GUID;
     * second pass appends server records not attached to any entry. For example, local GUIDs a and
     * b with server GUIDs A and c give the entries (a, A), (b, none) and (none, c).
     */
    private void getAllTransactions(boolean includeLocal, boolean includeServer) {
        transactionList = new ArrayList<Reportable>();
        if (includeLocal && localTransactions != null) {
            for (int i = 0; i < localTransactions.size(); i++) {
                 ClsSyncTransaction syncTrans = new ClsSyncTransaction();
                ClsTransactionDetail transaction = localTransactions.get(i);
                syncTrans.localTransaction = transaction;
                if (includeServer && serverTransactions != null) {
                    for (int j = 0; j < serverTransactions.size(); j++) {
                        ClsZFOTransactionDetail serverTrans = serverTransactions.get(j);
                        if (transaction._strGuId.equalsIgnoreCase(serverTrans._strGuId)) {
                            syncTrans.serverTransaction = serverTrans;
                            break;
                        }
                    }
                }
                // Only entries built from local records receive this flag; entries holding only a
                // server record are added without it.
                if (!isSyncStatusAvailable) {
                    syncTrans.setSyncStatusUnavailable();
                }
               transactionList.add(syncTrans);
            }
        }   
        
        if (includeServer && serverTransactions != null) {
            for (int j = 0; j < serverTransactions.size(); j++) {
                ClsZFOTransactionDetail serverTrans = serverTransactions.get(j);
                boolean found = false;
                for (int k = 0; k < transactionList.size(); k++) {
                    ClsSyncTransaction syncTrans = (ClsSyncTransaction) transactionList.get(k);
                    ClsZFOTransactionDetail trans = syncTrans.serverTransaction;
                    if (trans != null && serverTrans._strGuId.equalsIgnoreCase(trans._strGuId)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    ClsSyncTransaction syncTrans = new ClsSyncTransaction();
                    syncTrans.serverTransaction = serverTrans;
                    transactionList.add(syncTrans);
                }
            }
        }
    } 

    public boolean isAllServerTxnLoaded() {
        return isAllServerTxnLoaded;
    }

    public boolean isAllServerTmplLoaded() {
        return isAllServerTmplLoaded;
    }

    public boolean isLoadAllTransactions() {
        return loadAllTransactions;
    }

    /**
     * Takes effect on the next server load, where it sets the page size to 1000.
     */
    public void setLoadAllTransactions(boolean loadAllTransactions) {
        this.loadAllTransactions = loadAllTransactions;
    }
}
