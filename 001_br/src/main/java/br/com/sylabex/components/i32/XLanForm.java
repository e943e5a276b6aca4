/*
 * Adapts one form of an XML form library to the form model it extends, using the form's FormNode
 * that the parent XLanyard looks up by this form's name in its formList. enumPages creates one
 * XLanPage per page element and hands it the DOM node to parse later, while LoadCFF reads the
 * form's pages, datums, virtual datums and subform datums from the same node. Logos are loaded
 * separately from .cus files under the logo path, one per page in order. Every lookup needs the
 * parent to still hold its formList, so these calls only work before XLanyard.releaseDoc clears
 * it.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.cff.CffFormPage;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XLanForm extends JLanForm {

    /**
     * Set before LoadCFF runs, so loadPages loads the featuring at most once however many times it
     * is called with featuring requested.
     */
    private boolean featuringLoaded;

    // library feature bits
    private static final int LIB_FEATURE_NONE = 0;
    private static final int LIB_FEATURE_SERIAL = 1;
    /**
     * Bit value tested against the container's _libFeatures in showWatermark.
     */
    private static final int LIB_FEATURE_WATERMARK = 2;

    public XLanForm(String name, String longName, JLanyard parent) {
        super(name, longName, parent);
    }

    @Override
    protected boolean enumPages() {
        // Pages are numbered from 1 in document order, and each keeps only a reference to its DOM
        // node; parsing waits until XLanPage.load.
        XLanyard.FormNode lanForm = ((XLanyard) _parent).formList.get(_name);
        NodeList pages = lanForm.getPageNodes();

        for (int i = 0; i < pages.getLength(); i++) {
            Node page = pages.item(i);
            XLanPage lanPage = new XLanPage(this, i + 1);
            _pageList.add(lanPage);
            lanPage.addReference(page);
        }

        return true;
    }

    @Override
    public void readCamberForm(ClsFormDetail formDetail) {
        XLanyard.FormNode lanForm = ((XLanyard) _parent).formList.get(_name);
        // Only the name is taken from formDetail itself, XML-decoded in place; number, library and
        // logos come from the parsed form node.
        formDetail._strName = XmlUtil.xmlDecode(formDetail._strName);
        formDetail._strNumber = lanForm.number;
        formDetail._strLibraryName = lanForm.lib;
        formDetail._strLogos = lanForm.logos;
    }

    @Override
    public void loadPages(boolean isLoadingFeaturing) {
        loadImagePages();
        // Images are reloaded on every call, but the featuring only on the first call that asks
        // for it.
        if (!featuringLoaded && isLoadingFeaturing) {
            loadFeaturing();
        }
    }

    @Override
    public void loadLogos() {
        int pos = 0;		//index of the page receiving the next logo
        XLanyard.FormNode lanForm = ((XLanyard) _parent).formList.get(_name);
        String strLogo = lanForm.logos;

        // Logo names are comma separated and matched to pages in order, but pos advances only when
        // a file exists. With logos "a,b,c" and no b.cus, a goes to page 1 and c to page 2.
        if (strLogo.trim().length() > 0) {
            String logosPaths[] = strLogo.split(",");
            File filename = null;
            if (logosPaths != null && logosPaths.length > 0) {
                for (String logoFile : logosPaths) {
                    filename = new File(MainPanel._strLogoPath + File.separator + logoFile + ".cus");
                    if (filename.exists()) {
                        FileInputStream fileStream = null;
                        try {
                            fileStream = new FileInputStream(filename);
                            byte[] bufDescr = new byte[fileStream.available()];
                            fileStream.read(bufDescr);
                            JSource source = new JSource(bufDescr);
                            // The whole file is read into one buffer and parsed as the page's logo
                            // description.
                            _pageList.get(pos++).LoadCdd(source);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (fileStream != null) {
                                try {
                                    fileStream.close();
                                } catch (IOException e) {
                                    //ignore
                                }
                            }
                        }
                    }//end if
                }//end for   
            }//end if     
        }//end if
    }

    @Override
    public void loadFeaturing() {
        // The flag is raised before loading, so a failing LoadCFF is not retried by later
        // loadPages calls.
        featuringLoaded = true;
        LoadCFF();
    }

    @Override
    protected void LoadCFF() {
        XLanyard.FormNode lanForm = ((XLanyard) _parent).formList.get(_name);
        if (lanForm != null && lanForm.formNode != null) {
            Node node = lanForm.formNode;    //root node

            List<Node> pages = XmlUtil.getNodes(node, "pages", "page");
            this.load(pages);

            List<Node> datums = XmlUtil.getNodes(node, "datums", "datum");
            m_pFormDatumRecGroup.load(datums);

            datums = XmlUtil.getNodes(node, "virtualdatums", "datum");
            m_pVirtualFormDatumRecGroup.load(datums);

            datums = XmlUtil.getNodes(node, "subformdatums", "datum");
            m_pVirtualFormDatumRecGroup.load(datums);
        }

    }

    //loads the CFF pages and their datums
    protected void load(List<Node> pages) {
        for (int i = 0; i < pages.size(); i++) {
            CffFormPage pPage = this.getNewCffPage(i);
            if (pPage != null) {
                Node xPage = pages.get(i);
                pPage.load(xPage);
                pPage.pageNumber = i + 1;

                //load datums for current page
                List<Node> datums = XmlUtil.getNodes(xPage, "datums", "datum");
                pPage.m_pDatumRecGroup.load(datums);
            } else {
                // A page that can't be created marks the CFF as not loaded, but the remaining
                // pages are still loaded.
                _CFFLoaded = false;
            }
        }
    }

    public void releaseDoc() {
        for (JLanPage page : _pageList) {
            ((XLanPage) page).releaseDoc();
        }
    }

    @Override
    public String getBigEditMode() {
        if (_container != null) {
            return _container._strBigEditMode;
        }
        // Without an operator container, big edit is reported as "none".
        return "none";
    }

    //watermark is shown only when the library has the watermark feature and it is not disabled in the resources
    @Override
    public boolean showWatermark() {    //watermark data is in operator container
        if (_container != null) {
            // A missing resource key throws and leaves the default "true", so only a literal
            // "false" turns the watermark off. For libFeatures 3 the test gives 3 & 2 = 2 and
            // shows the watermark; for 1 it gives 0 and does not.
            String useWatermark = "true";
            String key = _container._strLibraryName + "Watermark";
            try {
                useWatermark = Resources.global.getString(key);
            } catch (Exception e) {
            }
            if (!"false".equals(useWatermark)) {
                return (_container._libFeatures & LIB_FEATURE_WATERMARK) == LIB_FEATURE_WATERMARK;
            }
        }
        return false;
    }

}
