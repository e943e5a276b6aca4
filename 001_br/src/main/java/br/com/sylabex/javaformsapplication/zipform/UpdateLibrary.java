/*
 * Refreshes the current user's libraries on a background thread. It fetches libraries and forms
 * from the web service, then downloads each form that has no cache file, tracking progress in a
 * JProgressPanel registered as the task panel. The static JProgressPanel.isCanceled flag stops the
 * work early. On success, the libraries are stored on the current user, saved, and the library
 * combo is refilled; otherwise a not-updated message is shown.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public class UpdateLibrary {
    ZipFormServices service = null;
    ArrayList<ClsLibraryDetail> libs = null;
    JProgressPanel progressPanel = null;

    public UpdateLibrary() {
        MainPanel.getInstance();
        service = MainPanel.get_webService();
    }

    public void checkForUpdatesThreadSafe() {
        progressPanel = new JProgressPanel(MainPanel.getInstance()._FrameOwner);
        MainPanel.getInstance().addTaskPanel(progressPanel);
        progressPanel.setProgressLimit(100);
        progressPanel.setProcessTitle(Resources.global.getString("UPDATING_LIBRARIES"));

        final UpdateLibrary wizard = this;

        Thread _threadLoad = new Thread() {
            public void run() {
                // The static isProcessing flag stays true for the whole background run.
                JProgressPanel.isProcessing = true;
                boolean isUpdated = false;
                try {
                    // A RemoteCallFailure leaves isUpdated false, so the not-updated message is
                    // shown.
                    isUpdated = wizard.checkForUpdates();
                } catch (RemoteCallFailure f) {}

                MainPanel.getInstance().addTaskPanel(null);
                JProgressPanel.isProcessing = false;

                if (!isUpdated) {
                    JOptionPane.showMessageDialog(MainPanel.getInstance()._FrameOwner, Resources.global.getObject("LIBRARY_NOT_UPDATED"));
                } else {
                    // libs was set by checkForUpdates on this same object.
                    MainPanel.getInstance().currentUser.libraries = libs;
                    MainPanel.getInstance().userManager.save();
                    MainPanel.getInstance().fillComboLibraries();
                }
            }
        };

        _threadLoad.start();
    }

    protected boolean checkForUpdates() throws RemoteCallFailure {
        boolean resp = false;

        // A null result means nothing to load, and the method returns false.
        libs = service.getUserLibrariesAndForms();

        if (libs != null) {
            resp = loadForms();
        }

        return resp;
    }

    private boolean loadForms() throws RemoteCallFailure {
        int step = 0;
        boolean canceled = false;
        boolean updated = false;

        if (JProgressPanel.isCanceled) { return updated; }

        // The progress limit is the total form count; for example, libraries with 3 and 4 forms
        // give a limit of 7, and each form advances one step whether or not it is downloaded.
        int formCount = 0;
        for (ClsLibraryDetail lib : libs) {
            formCount += lib._forms.size();
        }

        progressPanel.setProgressLimit(formCount);
        progressPanel.setProcessTitle(Resources.global.getString("UPDATING_FORMS"));
        try {
            for (ClsLibraryDetail lib : libs) {
                for (ClsFormDetail form : lib._forms) {
                    if (JProgressPanel.isCanceled) {
                        progressPanel.setFinished();
                        MainPanel.getInstance().addTaskPanel(null);
                        step = 0;
                        canceled = true;
                        // This break leaves only the form loop; the canceled flag makes the
                        // library loop stop as well.
                        break;
                    }

                    // Only forms without a cache file are downloaded. If every form is already
                    // cached, the method returns false, which leads to the not-updated message.
                    if (!form.getCacheFile().exists()) {
                        if (service.getZFOFormZFX(form, true)) {
                            updated = true;
                        }
                        System.gc();
                    }

                    progressPanel.setProgressValue(++step);
                }
                if (canceled) {
                    break;
                }
            }
        } catch (Exception e) {}

        // This runs after normal completion, cancellation, or an exception that ends the loop
        // early; the result reflects the downloads that succeeded before that point.
        progressPanel.setFinished();
        MainPanel.getInstance().addTaskPanel(null);

        return updated;
    }
}
