/*
 * Pairs a local copy and a server copy of one transaction and derives a sync status by comparing
 * their modification dates. It also answers grid column lookups through the Reportable interface.
 * A pending action in TransactionSync is chosen through the setters and then carried out by Sync
 * or SyncWH. Both use a ClsXmlDocument wired to MainPanel's web service to upload, download,
 * duplicate under a new name, or delete. open and isLockedTXN share the same status-to-mode
 * decision, which may prompt the user, and then either read the local file or fetch the server
 * node. A static online-mode flag, set through workMode and shared by every instance, gates the
 * send actions, remote deletes and most uploads, and decides whether open consults the sync status
 * at all.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.SwingWorker;
import br.com.sylabex.javaformsapplication.zipform.FormTransactionCopy;
import br.com.sylabex.javaformsapplication.zipform.FrmOpenPrompt;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JOptionPane;

import org.w3c.dom.Node;

public class ClsSyncTransaction implements Reportable {

    /**
     * Column header texts are loaded once from the global resource bundle when the class
     * initializes. getFieldValue compares incoming field names against them case-insensitively, so
     * they must equal the header text the grid passes in.
     */
    private static final String FIELD_BUYER = Resources.global.getString("MANAGE_FILES_HEADER_BUYER");
    private static final String FIELD_SELLER = Resources.global.getString("MANAGE_FILES_HEADER_SELLER");
    private static final String FIELD_SYNC_STATUS = Resources.global.getString("MANAGE_FILES_HEADER_SYNC");
    private static final String FIELD_LAST_UPDATED = Resources.global.getString("MANAGE_FILES_HEADER_LAST_UPD");
    private static final String FIELD_MODIFIED_BY = Resources.global.getString("MANAGE_FILES_HEADER_MOD_BY");
    private static final String FIELD_TRANSACTION_NAME = Resources.global.getString("MANAGE_FILES_HEADER_TXN_NAME");
    private static final String FIELD_TEMPLATE_NAME = Resources.global.getString("MANAGE_FILES_HEADER_TPL_NAME");
    private static final String FIELD_PROPERTY_TYPE = Resources.global.getString("MANAGE_FILES_HEADER_PROPERTY_TYPE");
    private static final String FIELD_TRANSACTION_TYPE = Resources.global.getString("MANAGE_FILES_HEADER_TRANSACTION_TYPE");
    private static final String FIELD_TRANSACTION_STATUS = Resources.global.getString("MANAGE_FILES_HEADER_STATUS");
    private static final String FIELD_ADDRESS = Resources.global.getString("MANAGE_FILES_HEADER_ADDRESS");

    /**
     * These are the codes returned by getSyncStatus, and open and isLockedTXN compare them by
     * value. ONLINE_OLDER means the local copy has the later date and LOCAL_OLDER means the server
     * copy does.
     */
    public static final String SYNC_STATUS_IN_SYNC = "in_sync";
    public static final String SYNC_STATUS_ONLINE_OLDER = "online_older";
    public static final String SYNC_STATUS_LOCAL_OLDER = "local_older";
    public static final String SYNC_STATUS_ONLY_ONLINE = "only_online";
    public static final String SYNC_STATUS_ONLY_LOCAL = "only_local";
    public static final String SYNC_STATUS_UNAVAILABLE = "unavailable";

    /**
     * These are the arguments to setDelete. DELETE_ALL, like any value other than 1 or 2, falls to
     * the default case and selects deleting both copies.
     */
    public static final int DELETE_ALL = 0;
    public static final int DELETE_LOCAL = 1;
    public static final int DELETE_SERVER = 2;

    /**
     * Either side may be null, meaning the transaction exists only in the other place. Most
     * methods branch on which side is null; when both are set, their DateModified values decide
     * which one is newer.
     */
    public ClsTransactionDetail localTransaction;
    public ClsZFOTransactionDetail serverTransaction;

    /**
     * The flag is static, so one value covers all instances. While it is false, the send actions
     * in Sync return early, deleteOnline does nothing, the guarded uploads are skipped, and open
     * goes straight to the local file.
     */
    private static boolean _onlineMode = false;

    /**
     * A single formatter is shared for every grid date: two-digit month, day and year, then a
     * 12-hour time with an AM/PM marker. The US locale keeps the marker text fixed.
     */
    public static final DateFormat gridDateFormat = new SimpleDateFormat("MM-dd-yy hh:mm a", Locale.US);

    /**
     * This is the pending action for the pair, read by Sync and SyncWH. Sync resolves
     * SyncToMostRecent into SendOnline, SendToComputer or DoNothing through updateSyncStatus. The
     * three delete variants choose which side is removed.
     */
    public enum enmTransactionSync {
        SyncToMostRecent,
        SendToComputer,
        SendOnline,
        Copy,
        Delete,
        DeleteLocal,
        DeleteOnline,
        DoNothing
    }

    /**
     * The default is SyncToMostRecent, so a fresh instance moves toward the newer copy in Sync
     * unless a setter picks another action.
     */
    public enmTransactionSync TransactionSync = enmTransactionSync.SyncToMostRecent;
    public ArrayList<ClsLibraryDetail> libraries = new ArrayList<ClsLibraryDetail>();
    /**
     * Holds the cached result of getSyncStatus. Once set to unavailable it is never recomputed,
     * and it stays null while both copies are null.
     */
    private String syncStatus;

    /**
     * Maps a grid column name to display text, taking most values from the copy chosen by
     * getLatest. Unknown names return null.
     */
    @Override
    public String getFieldValue(String fieldName) {
        ClsTransactionBase tran = getLatest();
        // The transaction name and template name columns return the same value.
        if (fieldName.equalsIgnoreCase(FIELD_TRANSACTION_NAME) || fieldName.equalsIgnoreCase(FIELD_TEMPLATE_NAME)) {
            return tran._strName;
        } else if (fieldName.equalsIgnoreCase(FIELD_TRANSACTION_STATUS)) {
            return tran._strStatus;
        } else if (fieldName.equalsIgnoreCase(FIELD_SELLER)) {
            return tran._strSeller;
        } else if (fieldName.equalsIgnoreCase(FIELD_BUYER)) {
            return tran._strBuyer;
        } else if (fieldName.equalsIgnoreCase(FIELD_MODIFIED_BY)) {
            return tran._strModifiedBy;
        } else if (fieldName.equalsIgnoreCase("Created")) {
            return tran._strCreated;
        } else if (fieldName.equalsIgnoreCase("In Computer/Modified")) {
            if (localTransaction != null) {
                // The text is "true" followed directly by the formatted local date with no
                // separator, or just "true" when that copy has no date.
                String str = "true";
                if (localTransaction.DateModified != null) {
                    str += gridDateFormat.format(localTransaction.DateModified);
                }
                return str;
            } else {
                return "false";
            }
        } else if (fieldName.equalsIgnoreCase("Online/Modified")) {
            if (serverTransaction != null) {
                // Built the same way as the local presence column, using the server copy's date.
                String str = "true";
                if (serverTransaction.DateModified != null) {
                    str += gridDateFormat.format(serverTransaction.DateModified);
                }
                return str;
            } else {
                return "false";
            }
        } else if (fieldName.equalsIgnoreCase(FIELD_LAST_UPDATED)) {
            // This is the date of the copy getLatest picked, so on equal dates it is the server
            // copy's date.
            return gridDateFormat.format(tran.DateModified);
        } else if (fieldName.equalsIgnoreCase(FIELD_SYNC_STATUS)) {
            // When the copies differ, the code gets a semicolon and the older side's date
            // appended. For example, LOCAL_OLDER becomes "local_older;" plus the local copy's
            // formatted date. Other codes are returned unchanged.
            String status = getSyncStatus();
            if (status.equals(SYNC_STATUS_LOCAL_OLDER)) {
                status += ";" + gridDateFormat.format(localTransaction.DateModified);
            } else if (status == SYNC_STATUS_ONLINE_OLDER) {
                status += ";" + gridDateFormat.format(serverTransaction.DateModified);
            }
            return status;
        } else if (fieldName.equalsIgnoreCase(FIELD_PROPERTY_TYPE)) {
            return tran._strPropertyType;
        } else if (fieldName.equalsIgnoreCase(FIELD_ADDRESS)) {
            // Builds "address city", adds a comma only if that part has non-blank text, then
            // appends "state zip". When address and city are empty, the interim text is a single
            // space with no comma, and the final trim leaves just state, a space and zip.
            String prop = tran._strAddress + " " + tran._strCity;
            if (prop.trim().length() > 0) {
                prop += ",";
            }
            prop += tran._strState + " " + tran._strZip;
            return prop.trim();
        } else if (fieldName.equalsIgnoreCase(FIELD_TRANSACTION_TYPE)) {
            return tran._strTransactionType;
        } else {
            return null;
        }
    }

    /**
     * Recomputes the status from presence and dates on every call unless it was marked
     * unavailable. A later server date gives LOCAL_OLDER, a later local date gives ONLINE_OLDER,
     * and equal dates give IN_SYNC. With both copies null, the previously cached value is
     * returned, which is null at first.
     */
    public String getSyncStatus() {
        if (!SYNC_STATUS_UNAVAILABLE.equals(syncStatus)) {
            if (localTransaction != null && serverTransaction == null) {
                syncStatus = SYNC_STATUS_ONLY_LOCAL;
            } else if (serverTransaction != null && localTransaction == null) {
                syncStatus = SYNC_STATUS_ONLY_ONLINE;
            } else if (localTransaction != null && serverTransaction != null) {
                if (serverTransaction.DateModified.after(localTransaction.DateModified)) {
                    syncStatus = SYNC_STATUS_LOCAL_OLDER;
                } else if (localTransaction.DateModified.after(serverTransaction.DateModified)) {
                    syncStatus = SYNC_STATUS_ONLINE_OLDER;
                } else {
                    syncStatus = SYNC_STATUS_IN_SYNC;
                }
            }
        }
        return syncStatus;
    }

    /**
     * This setting is sticky: afterwards getSyncStatus keeps returning unavailable, and open and
     * isLockedTXN then ask whether to open offline.
     */
    public void setSyncStatusUnavailable() {
        syncStatus = SYNC_STATUS_UNAVAILABLE;
    }

    /**
     * Returns the only copy's formatted date, or the newer one's when both exist, or null when
     * neither does. Because after is strict, equal dates format the server date.
     */
    protected String getLastUpdatedDate() {
        String date = null;
        if (localTransaction != null && serverTransaction == null) {
            date = gridDateFormat.format(localTransaction.DateModified);
        } else if (serverTransaction != null && localTransaction == null) {
            date = gridDateFormat.format(serverTransaction.DateModified);
        } else if (localTransaction != null && serverTransaction != null) {
            if (localTransaction.DateModified.after(serverTransaction.DateModified)) {
                date = gridDateFormat.format(localTransaction.DateModified);
            } else {
                date = gridDateFormat.format(serverTransaction.DateModified);
            }
        }
        return date;
    }

    /**
     * Uses the same selection rule as getLastUpdatedDate but returns the object itself. Ties go to
     * the server copy, and the result is null when both copies are absent.
     */
    protected ClsTransactionBase getLatest() {
        ClsTransactionBase latest = null;
        if (localTransaction != null && serverTransaction == null) {
            latest = localTransaction;
        } else if (serverTransaction != null && localTransaction == null) {
            latest = serverTransaction;
        } else if (localTransaction != null && serverTransaction != null) {
            if (localTransaction.DateModified.after(serverTransaction.DateModified)) {
                latest = localTransaction;
            } else {
                latest = serverTransaction;
            }
        }
        return latest;
    }

    /**
     * Grid edits are ignored; values reach the grid only through getFieldValue.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
    }

    public void setToMostRecent() {
        TransactionSync = enmTransactionSync.SyncToMostRecent;
    }

    public boolean isSetToMostRecent() {
        return (TransactionSync == enmTransactionSync.SyncToMostRecent);
    }

    /**
     * The download is recorded only when a server copy exists; otherwise the action becomes
     * DoNothing.
     */
    public void setSendToComputer() {
        if (serverTransaction != null) {
            TransactionSync = enmTransactionSync.SendToComputer;
        } else {
            TransactionSync = enmTransactionSync.DoNothing;
        }
    }

    public boolean isSetToSendToComputer() {
        return (TransactionSync == enmTransactionSync.SendToComputer);
    }

    /**
     * The upload is recorded only when a local copy exists; otherwise the action becomes
     * DoNothing.
     */
    public void setSendOnline() {
        if (localTransaction != null) {
            TransactionSync = enmTransactionSync.SendOnline;
        } else {
            TransactionSync = enmTransactionSync.DoNothing;
        }
    }

    public boolean isSetToSendOnline() {
        return (TransactionSync == enmTransactionSync.SendOnline);
    }

    public void setCopy() {
        TransactionSync = enmTransactionSync.Copy;
    }

    public boolean isSetToCopy() {
        return (TransactionSync == enmTransactionSync.Copy);
    }

    /**
     * DELETE_LOCAL removes only the file on disk and DELETE_SERVER only the server record. Any
     * other value removes both.
     */
    public void setDelete(int type) {
        switch (type) {
            case DELETE_LOCAL:
                TransactionSync = enmTransactionSync.DeleteLocal;
                break;
            case DELETE_SERVER:
                TransactionSync = enmTransactionSync.DeleteOnline;
                break;
            default:
                TransactionSync = enmTransactionSync.Delete;
                break;
        }
    }

    /**
     * True for all three delete variants. Sync then switches on the exact variant to decide what
     * is removed.
     */
    public boolean isSetToDelete() {
        return (TransactionSync == enmTransactionSync.Delete || TransactionSync == enmTransactionSync.DeleteLocal || TransactionSync == enmTransactionSync.DeleteOnline);
    }

    public void setDoNothing() {
        TransactionSync = enmTransactionSync.DoNothing;
    }

    /**
     * True only for DoNothing; Sync and SyncWH have no branch for this action, so nothing happens.
     */
    public boolean isSetToDoNothing() {
        if (TransactionSync == enmTransactionSync.DoNothing) {
            return true;
        }
        return false;
    }

    /**
     * This static switch applies to every instance. Set it before calling Sync, SyncWH, open or
     * isLockedTXN, because each reads it at call time.
     */
    public static void workMode(boolean mode) {
        _onlineMode = mode;
    }

    /**
     * The newer side is sent to the other, equal dates become DoNothing, and a lone copy is sent
     * to where it is missing. With both copies null, TransactionSync stays SyncToMostRecent and
     * Sync takes none of its branches.
     */
    private void updateSyncStatus() {
        if (serverTransaction != null && localTransaction != null) {
            if (localTransaction.DateModified.after(serverTransaction.DateModified)) {
                setSendOnline();
            } else if (serverTransaction.DateModified.after(localTransaction.DateModified)) {
                setSendToComputer();
            } else {
                setDoNothing();
            }
        } else if (serverTransaction == null && localTransaction != null) {
            setSendOnline();
        } else if (serverTransaction != null && localTransaction == null) {
            setSendToComputer();
        }

    }

    /**
     * Carries out the pending action, returning at once if MainPanel has no web service. The
     * document starts empty and is filled from either the local file or the server node before
     * being saved to the other side.
     */
    public void Sync() throws RemoteCallFailure {
        if (MainPanel.get_webService() == null) {
            return;
        }
        ClsXmlDocument doc = new ClsXmlDocument(null);
        doc.setWebService(MainPanel.get_webService());

        // Update sync status on fly
        if (isSetToMostRecent()) {
            // This must run before the branch checks below, because SyncToMostRecent itself
            // matches none of them.
            updateSyncStatus();
        }

        // The display name is read before branching, so a current user must be present even for
        // copy and delete actions that never use it.
        String whoModified = MainPanel.getInstance().currentUser.getDisplayName();
        if (isSetToSendOnline()) {
            // In offline mode, or when there is no local copy, the call ends silently.
            if (!_onlineMode || localTransaction == null) {
                return;
            }
            // First put the file on the server
            localTransaction._strModifiedBy = whoModified;
            // The loaded document is flagged modified, header included, before
            // saveTransactionOnline. A local copy with no stored file uploads nothing.
            if (localTransaction._fileStored != null) {
                doc.loadXmlDocument(localTransaction._fileStored);
                doc.setModified(true);
                doc.setModifiedHeader(true);
                doc.saveTransactionOnline();
            }

        } else if (isSetToSendToComputer()) {
            if (!_onlineMode || serverTransaction == null) {
                return;
            }
            // First put the file on the computer
            serverTransaction._strModifiedBy = whoModified;
            Node xzfxNode = null;
            // Fetches the server copy as an XML node by its id and writes it under
            // MainPanel._strLocalPath. A null node leaves the disk untouched.
            xzfxNode = MainPanel.get_webService().getZFOXzfx(serverTransaction._strGuId);
            if (xzfxNode != null) {
                doc.loadXmlDocument(xzfxNode, true);
                doc.saveTransactionPath(MainPanel._strLocalPath, "", true);
            }

        } else if (isSetToCopy()) {
            // When both copies exist, the local one is given to the dialog as the source.
            ClsTransactionBase source = localTransaction != null ? localTransaction : serverTransaction;

            FormTransactionCopy frmCopy = new FormTransactionCopy(source, MainPanel.getInstance()._FrameOwner);
            frmCopy.setLocationRelativeTo(null);
            frmCopy.setVisible(true);
            // _isOK is read as soon as setVisible returns. When it is false, neither side is
            // written.
            if (frmCopy._isOK) {
                // We need to check which server has the most recent data (if any) and save that one on the other position
                if (serverTransaction != null && localTransaction != null) {
                    // With a newer local copy, the file is loaded and renamed. In online mode its
                    // id is blanked and the upload thread is joined before the local save, so the
                    // disk write starts only after the upload finishes.
                    if (localTransaction.DateModified.after(serverTransaction.DateModified)) {
                        // Local transaction is the most recent --> Save that one online
                        if (localTransaction._fileStored != null) {
                            doc.loadXmlDocument(localTransaction._fileStored);
                            String name = frmCopy.getNewTransactionName();
                            doc.oTransDetail._strName = name;
                            try {
                                if (_onlineMode) {
                                    doc.oTransDetail._strGuId = "";
                                    Thread thread = saveOnline(doc, true);
                                    if (thread != null) {
                                        thread.join();
                                    }
                                }
                                doc.saveTransactionPath(MainPanel._strLocalPath, "", true);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                    } else {
                        // Server transaction Is the most recent --> Save that one on the local machine
                        Node xzfxNode = null;
                        // When the server copy is newer or the dates are equal, it is fetched,
                        // renamed and has its id blanked. It is then uploaded without checking
                        // online mode, and saved locally only if saveOnline returned a thread to
                        // join.
                        xzfxNode = MainPanel.get_webService().getZFOXzfx(serverTransaction._strGuId);
                        if (xzfxNode != null) {
                            doc.loadXmlDocument(xzfxNode, true);
                            String name = frmCopy.getNewTransactionName();
                            doc.oTransDetail._strName = name;
                            doc.oTransDetail._strGuId = "";
                            try {
                                Thread thread = saveOnline(doc, true);
                                if (thread != null) {
                                    thread.join();
                                    doc.saveTransactionPath(MainPanel._strLocalPath, "", true);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // With only a local copy, the unchanged original is uploaded first in online
                    // mode. The document's id after that upload is copied back to localTransaction
                    // and the original is saved. The same document is then renamed, its id
                    // blanked, uploaded again and saved again as the new copy.
                    if (localTransaction != null && serverTransaction == null) {
                        if (localTransaction._fileStored != null) {
                            doc.loadXmlDocument(localTransaction._fileStored);
                            try {
                                if (_onlineMode) {
                                    Thread thread = saveOnline(doc, true);
                                    if (thread != null) {
                                        thread.join();
                                    }
                                }
                                localTransaction._strGuId = doc.oTransDetail._strGuId;
                                doc.saveTransactionPath(MainPanel._strLocalPath, "", true);

                                String name = frmCopy.getNewTransactionName();
                                doc.oTransDetail._strName = name;
                                if (_onlineMode) {
                                    doc.oTransDetail._strGuId = "";
                                    Thread thread = saveOnline(doc, true);
                                    if (thread != null) {
                                        thread.join();
                                    }
                                }
                                doc.saveTransactionPath(MainPanel._strLocalPath, "", true);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                    } else if (localTransaction == null && serverTransaction != null) {
                        // With only a server copy, the original is downloaded and saved locally
                        // first. It is then renamed, its id blanked, uploaded, and saved again
                        // once the upload thread has been joined.
                        Node xzfxNode = null;
                        xzfxNode = MainPanel.get_webService().getZFOXzfx((serverTransaction)._strGuId);
                        if (xzfxNode != null) {
                            doc.loadXmlDocument(xzfxNode, true);
                            doc.saveTransactionPath(MainPanel._strLocalPath, "", true);
                        }
                        String name = frmCopy.getNewTransactionName();
                        doc.oTransDetail._strName = name;
                        doc.oTransDetail._strGuId = "";
                        try {
                            Thread thread = saveOnline(doc, true);
                            if (thread != null) {
                                thread.join();
                                doc.saveTransactionPath(MainPanel._strLocalPath, "", true);
                            }
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        } else if (isSetToDelete()) {
            // The Delete case removes the local file first. A failed local delete shows a message
            // but does not stop the remote removal that follows.
            switch (TransactionSync) {
                case DeleteLocal:
                    deleteFromComputer();
                    break;
                case DeleteOnline:
                    deleteOnline();
                    break;
                case Delete:
                    deleteFromComputer();
                    deleteOnline();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Follows the same flow as Sync, with two differences. SyncToMostRecent is not resolved here,
     * so an instance still set to it falls through every branch and nothing happens. Local uploads
     * go through saveTransactionOnlineWH.
     */
    public void SyncWH() throws RemoteCallFailure {
        if (MainPanel.get_webService() == null) {
            return;
        }
        ClsXmlDocument doc = new ClsXmlDocument(null);
        doc.setWebService(MainPanel.get_webService());
        // As in Sync, the current user's display name is needed before any branch runs.
        String whoModified = MainPanel.getInstance().currentUser.getDisplayName();
        if (isSetToSendOnline()) {
            if (!_onlineMode || localTransaction == null) {
                return;
            }
            // First put the file on the server
            localTransaction._strModifiedBy = whoModified;
            if (localTransaction._fileStored != null) {
                doc.loadXmlDocument(localTransaction._fileStored);
                doc.setModified(true);
                doc.setModifiedHeader(true);
                // The document is flagged modified like in Sync, but is saved through the WH
                // upload path.
                doc.saveTransactionOnlineWH();
            }

        } else if (isSetToSendToComputer()) {
            if (!_onlineMode || serverTransaction == null) {
                return;
            }
            // First put the file on the computer
            serverTransaction._strModifiedBy = whoModified;
            Node xzfxNode = null;
            xzfxNode = MainPanel.get_webService().getZFOXzfx(serverTransaction._strGuId);
            if (xzfxNode != null) {
                doc.loadXmlDocument(xzfxNode, true);
                // The download branch is the same as Sync's: a null node writes nothing to disk.
                doc.saveTransactionPath(MainPanel._strLocalPath, "", true);
            }
        } else if (isSetToCopy()) {
            ClsTransactionBase source = localTransaction != null ? localTransaction : serverTransaction;

            FormTransactionCopy frmCopy = new FormTransactionCopy(source, MainPanel.getInstance()._FrameOwner);
            frmCopy.setLocationRelativeTo(null);
            frmCopy.setVisible(true);
            // The copy branches below repeat Sync's copy handling step for step, including the
            // join-before-save order.
            if (frmCopy._isOK) {
                // We need to check which server has the most recent data (if any) and save that one on the other position
                if (serverTransaction != null && localTransaction != null) {
                    if (localTransaction.DateModified.after(serverTransaction.DateModified)) {
                        // Local transaction is the most recent --> Save that one online
                        if (localTransaction._fileStored != null) {
                            doc.loadXmlDocument(localTransaction._fileStored);
                            String name = frmCopy.getNewTransactionName();
                            doc.oTransDetail._strName = name;
                            try {
                                if (_onlineMode) {
                                    doc.oTransDetail._strGuId = "";
                                    Thread thread = saveOnline(doc, true);
                                    if (thread != null) {
                                        thread.join();
                                    }
                                }
                                doc.saveTransactionPath(MainPanel._strLocalPath, "", true);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                    } else {
                        // Server transaction Is the most recent --> Save that one on the local machine
                        Node xzfxNode = null;
                        xzfxNode = MainPanel.get_webService().getZFOXzfx(serverTransaction._strGuId);
                        if (xzfxNode != null) {
                            doc.loadXmlDocument(xzfxNode, true);
                            String name = frmCopy.getNewTransactionName();
                            doc.oTransDetail._strName = name;
                            doc.oTransDetail._strGuId = "";
                            try {
                                // This server-newer copy also uploads without checking online
                                // mode, and the local save waits for a non-null thread.
                                Thread thread = saveOnline(doc, true);
                                if (thread != null) {
                                    thread.join();
                                    doc.saveTransactionPath(MainPanel._strLocalPath, "", true);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    if (localTransaction != null && serverTransaction == null) {
                        if (localTransaction._fileStored != null) {
                            doc.loadXmlDocument(localTransaction._fileStored);
                            try {
                                if (_onlineMode) {
                                    Thread thread = saveOnline(doc, true);
                                    if (thread != null) {
                                        thread.join();
                                    }
                                }
                                // The id produced by the first upload of the unchanged original is
                                // stored on the local copy before the renamed duplicate is made.
                                localTransaction._strGuId = doc.oTransDetail._strGuId;
                                doc.saveTransactionPath(MainPanel._strLocalPath, "", true);

                                String name = frmCopy.getNewTransactionName();
                                doc.oTransDetail._strName = name;
                                if (_onlineMode) {
                                    doc.oTransDetail._strGuId = "";
                                    Thread thread = saveOnline(doc, true);
                                    if (thread != null) {
                                        thread.join();
                                    }
                                }
                                doc.saveTransactionPath(MainPanel._strLocalPath, "", true);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                    } else if (localTransaction == null && serverTransaction != null) {
                        Node xzfxNode = null;
                        xzfxNode = MainPanel.get_webService().getZFOXzfx((serverTransaction)._strGuId);
                        if (xzfxNode != null) {
                            doc.loadXmlDocument(xzfxNode, true);
                            doc.saveTransactionPath(MainPanel._strLocalPath, "", true);
                        }
                        String name = frmCopy.getNewTransactionName();
                        doc.oTransDetail._strName = name;
                        doc.oTransDetail._strGuId = "";
                        try {
                            Thread thread = saveOnline(doc, true);
                            if (thread != null) {
                                thread.join();
                                doc.saveTransactionPath(MainPanel._strLocalPath, "", true);
                            }
                        } catch(InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (isSetToDelete()) {
            // The Delete variant again removes the local file before the server record.
            switch (TransactionSync) {
                case DeleteLocal:
                    deleteFromComputer();
                    break;
                case DeleteOnline:
                    deleteOnline();
                    break;
                case Delete:
                    deleteFromComputer();
                    deleteOnline();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Acts only when a stored file exists on disk. A missing file is skipped silently. If
     * File.delete returns false, an error dialog shows the resource message with the transaction
     * name appended.
     */
    private void deleteFromComputer() {
        if (localTransaction != null && localTransaction._fileStored != null) {
            if (localTransaction._fileStored.exists()) {
                Boolean success = localTransaction._fileStored.delete();
                if (!success) {
                    JOptionPane.showMessageDialog(MainPanel.getInstance()._FrameOwner,
                            Resources.global.getString("ERROR_DELETING_LOCAL_TXN") + localTransaction._strName);
                }
            }
        }
    }

    /**
     * Requires online mode and a non-empty server id; otherwise it does nothing. A
     * RemoteCallFailure from removeTransaction propagates to Sync or SyncWH and on to their
     * caller.
     */
    private void deleteOnline() throws RemoteCallFailure {
        if (_onlineMode) {
            if (serverTransaction != null && serverTransaction._strGuId != null && serverTransaction._strGuId.length() > 0) {
                MainPanel.get_webService().removeTransaction(serverTransaction._strGuId);
            }
        }
    }

    /**
     * Non-blocking
     */
    private Thread saveOnline(ClsXmlDocument document, boolean copy) {
        // Returns the thread given by saveTransactionToServer, or null. Callers join a non-null
        // thread before reading the document id or saving locally.
        return document.saveTransactionToServer();
    }

    @Override
    public String toString() {
        // Shows the local name when a local copy exists, otherwise the server name. At least one
        // copy must be non-null.
        ClsTransactionBase source = localTransaction != null ? localTransaction : serverTransaction;
        return source._strName;
    }

    /**
     * Decides where to open from and returns the mode: 1 opens the local copy and 2 opens the
     * server copy. The result is -1 when the user declines the offline prompt, and 0 when no
     * status matched, for example with both copies absent. Modes other than 1 and 2 open nothing.
     */
    public int open(boolean isTemplate) {
        int openMode = 0;

        if (_onlineMode) {
            String status = getSyncStatus();
            if (SYNC_STATUS_UNAVAILABLE.equals(status)) {
                int confirm = JOptionPane.showConfirmDialog(MainPanel.getInstance()._FrameOwner,
                        Resources.global.getString("MANAGE_FILES_OPEN_OFFLINE_CONFIRM"),
                        Resources.global.getString("MANAGE_FILES_CONFIRM_OPEN"), JOptionPane.YES_NO_OPTION);
                if (confirm == JOptionPane.YES_OPTION) {
                    openMode = 1;
                } else {
                    openMode = -1;
                }
            } else if (SYNC_STATUS_IN_SYNC.equals(status)) {
                openMode = 1;
            } else if (SYNC_STATUS_ONLY_LOCAL.equals(status)) {
                openMode = 1;
            } else if (SYNC_STATUS_ONLY_ONLINE.equals(status)) {
                openMode = 2;
            } else if (SYNC_STATUS_ONLINE_OLDER.equals(status)) {
                FrmOpenPrompt frm = new FrmOpenPrompt(MainPanel.getInstance()._FrameOwner, 1);
                frm.setLocationRelativeTo(null);
                // setModal(true) before setVisible makes setVisible block, so frm.openMode is read
                // only after the user closes the prompt.
                frm.setModal(true);
                frm.setVisible(true);
                openMode = frm.openMode;
            } else if (SYNC_STATUS_LOCAL_OLDER.equals(status)) {
                FrmOpenPrompt frm = new FrmOpenPrompt(MainPanel.getInstance()._FrameOwner, 2);
                frm.setLocationRelativeTo(null);
                frm.setModal(true);
                frm.setVisible(true);
                openMode = frm.openMode;
            }
        } else {
            // In offline mode the local copy is opened without consulting the sync status.
            openMode = 1;
        }
        // Mode 1 passes localTransaction and mode 2 passes serverTransaction, so the copy for the
        // chosen mode must be non-null.
        switch (openMode) {
            case 1:
                openLocalTransaction(localTransaction, isTemplate);
                break;
            case 2:
                openServerTransaction(serverTransaction, isTemplate);
                break;
        }
        return openMode;
    }

    /**
     * Repeats open's mode decision, with the same dialogs, but asks MainPanel whether the chosen
     * copy is locked instead of opening it. Returns false for modes other than 1 and 2, and when
     * the server node cannot be fetched.
     */
    public boolean isLockedTXN() {
        boolean nRet = false;

        int openMode = 0;

        if (_onlineMode) {
            String status = getSyncStatus();
            if (SYNC_STATUS_UNAVAILABLE.equals(status)) {
                int confirm = JOptionPane.showConfirmDialog(MainPanel.getInstance()._FrameOwner,
                        Resources.global.getString("MANAGE_FILES_OPEN_OFFLINE_CONFIRM"),
                        Resources.global.getString("MANAGE_FILES_CONFIRM_OPEN"), JOptionPane.YES_NO_OPTION);
                if (confirm == JOptionPane.YES_OPTION) {
                    openMode = 1;
                } else {
                    openMode = -1;
                }
            } else if (SYNC_STATUS_IN_SYNC.equals(status)) {
                openMode = 1;
            } else if (SYNC_STATUS_ONLY_LOCAL.equals(status)) {
                openMode = 1;
            } else if (SYNC_STATUS_ONLY_ONLINE.equals(status)) {
                openMode = 2;
            } else if (SYNC_STATUS_ONLINE_OLDER.equals(status)) {
                FrmOpenPrompt frm = new FrmOpenPrompt(MainPanel.getInstance()._FrameOwner, 1);
                frm.setLocationRelativeTo(null);
                frm.setModal(true);
                frm.setVisible(true);
                openMode = frm.openMode;
            } else if (SYNC_STATUS_LOCAL_OLDER.equals(status)) {
                FrmOpenPrompt frm = new FrmOpenPrompt(MainPanel.getInstance()._FrameOwner, 2);
                frm.setLocationRelativeTo(null);
                frm.setModal(true);
                frm.setVisible(true);
                openMode = frm.openMode;
            }
        } else {
            openMode = 1;
        }

        String fileOpen = "";
        File fileToOPen = null;

        switch (openMode) {
            case 1:
                // Local version
                fileOpen = localTransaction.getXzfxPath();
                // The lock check for the local copy uses the file at the path from getXzfxPath.
                fileToOPen = new File(fileOpen);

                nRet = MainPanel.getInstance().IsLockedTXN(fileToOPen);
                break;
            case 2:
                // Server version
                Node xzfxNode = null;
                try {
                    // A RemoteCallFailure is shown in an error dialog rather than thrown, which
                    // leaves the node null and the result false.
                    xzfxNode = MainPanel.get_webService().getZFOXzfx(serverTransaction._strGuId);
                }
                catch (RemoteCallFailure e) {
                    JOptionPane.showMessageDialog(MainPanel.getInstance()._FrameOwner, e.getMessage(),
                            Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                }
                if (xzfxNode != null) {
                    nRet = MainPanel.getInstance().IsLockedTXN(xzfxNode);
                } else {
                    System.out.println("<<< Return null");
                }
                break;
        }
        return nRet;

    }

    /**
     * Shows the web service's wait dialog, then fetches and opens the node inside a SwingWorker so
     * the network call runs off the calling thread. It returns true right away, before the fetch
     * completes.
     */
    private boolean openServerTransaction(ClsZFOTransactionDetail trans, boolean isTemplate) {
        MainPanel.get_webService().setShowWaitDialog(MainPanel.getInstance().getRootPane());
        // A final copy lets the anonymous worker capture the transaction.
        final ClsZFOTransactionDetail transaction = trans;
        SwingWorker worker = new SwingWorker() {
            @Override
            public Object construct() {
                Node xzfxNode = null;
                try {
                    xzfxNode = MainPanel.get_webService().getZFOXzfx(transaction._strGuId);
                }
                catch (RemoteCallFailure e) {
                    // A fetch failure is reported in a dialog from inside construct, and then
                    // nothing is opened.
                    JOptionPane.showMessageDialog(MainPanel.getInstance()._FrameOwner, e.getMessage(),
                            Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                }
                if (xzfxNode != null) {
                    // The spyglass panel is cleared only when a node arrived, just before the node
                    // is passed to OnOpenXZFX with true and isTemplate.
                    MainPanel.getInstance()._spyglassPanel.clear();
                    MainPanel.getInstance().OnOpenXZFX(xzfxNode, true, isTemplate);
                } else {
                    System.out.println("<<< Return null");
                }
                return null;
            }
        };
        // start runs construct on a worker thread; this method does not wait for it.
        worker.start();
        return true;
    }

    private void openLocalTransaction(ClsTransactionDetail transaction, boolean isTemplate) {
        // The path is resolved on the caller's thread, so a null transaction fails here rather
        // than inside the new thread.
        final String fileOpen = transaction.getXzfxPath();

        final File fileToOPen = new File(fileOpen);

        Thread threadOpen = new Thread() {
            @Override
            public void run() {
                MainPanel.getInstance().OnOpenXZFX(fileToOPen);
            }
        };
        // A plain thread opens the file and the method returns at once. isTemplate is not passed
        // on to OnOpenXZFX for local files.
        threadOpen.start();
    }

}
