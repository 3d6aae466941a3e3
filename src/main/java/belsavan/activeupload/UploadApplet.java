package belsavan.activeupload;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessControlException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

public class UploadApplet extends JApplet {

    private JScrollPane tableScrollPane = new JScrollPane();
    private JButton jButtonAdd = new JButton();
    private JButton jButtonRemove = new JButton();
    private JButton jButtonUpload = new JButton();
    private JPanel buttonsPanel = new JPanel();
    private JPanel centerPanel = new JPanel();
    private BorderLayout contentLayout = new BorderLayout();
    private GridBagLayout buttonsLayout = new GridBagLayout();
    private JTable filesTable = new JTable();
    private JPanel statusPanel = new JPanel();
    private JPanel westPanel = new JPanel();
    private JPanel eastPanel = new JPanel();
    private JPanel northPanel = new JPanel();
    private BorderLayout centerLayout = new BorderLayout();
    private FilesSelectedModel tableModel = new FilesSelectedModel();
    private JLabel jLabelMessage = new JLabel();
    private JLabel timeLabel_jL = new JLabel();
    private JLabel timeValue_jL = new JLabel();
    private ArrayList uploadFilesList = new ArrayList();
    private long selectedFilesSize = 0; // In bytes.
    private int currentSelectedFiles = 0;
    private String serverPageUrl = null;
    private String defaultDirectory = null;
    private ExtensionFileFilter customFileFilter = null;
    private Integer maxFileNumber = null;
    private Long uploadMaxSize, maxFileSize = null;
    private int fileSelectionMode = JFileChooser.FILES_AND_DIRECTORIES;
    String finishedRedirectionPage, finishedRedirectionTarget, finishedRedirectionAdressType = null;
    private FileFilterList allCustomFilters = new FileFilterList();
    private ArrayList httpHeaders = new ArrayList();
    private UrlParser urlParser;
    private final String ABSOLUTE = "absolute";
    private final String RELATIVE = "relative";
    private boolean uploading = false;
    private boolean licenseOk = false;

    /*
     *      All label are modifiable from applet parameters
     */
    private String LABEL_BUTTON_ADD = "Add ...";
    private String LABEL_BUTTON_REMOVE = "Remove";
    private String LABEL_BUTTON_UPLOAD = "Upload";
    private String LABEL_TIME_REMAINED = "Time Remained : ";
    private String TABLE_HEADER_FILENAME = "Filename";
    private String TABLE_HEADER_SIZE = "Size";
    private String TABLE_HEADER_MODIFIED = "Modified";

    //Initialize the applet
    public void init() {
        // Any exception here is only printed, and the steps after it are skipped. If the look and
        // feel fails, no labels, components or parameters are loaded.
        try {
            /*
             *        Setting the look and feel is to give a system look and feel
             *  without this method, the java default look and feel will be shown
             */
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            // Labels must be read before initComponents, which copies them into the buttons and
            // the table headers.
            loadLabels();
            initComponents();
            loadParameters();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  void showMessage(String s)
     *  Allows the class display a message to user
     */
    public void showMessage(String s) {
        // Revalidate so the status panel re-lays out for a message of a new length.
        jLabelMessage.setText(s);
        jLabelMessage.revalidate();
    }
    //Component initialization
    private void initComponents() throws Exception {
        this.getContentPane().setLayout(contentLayout);
        jButtonAdd.setMargin(new Insets(2, 4, 2, 4));
        jButtonAdd.setText(LABEL_BUTTON_ADD);
        jButtonAdd.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onAddClicked(e);
            }
        });
        jButtonRemove.setMargin(new Insets(2, 4, 2, 4));
        jButtonRemove.setText(LABEL_BUTTON_REMOVE);
        jButtonRemove.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onRemoveClicked(e);
            }
        });
        jButtonUpload.setMargin(new Insets(2, 4, 2, 4));
        jButtonUpload.setText(LABEL_BUTTON_UPLOAD);
        jButtonUpload.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onUploadClicked(e);
            }
        });
        buttonsPanel.setLayout(buttonsLayout);
        centerPanel.setLayout(centerLayout);
        timeLabel_jL.setText(LABEL_TIME_REMAINED);
        this.getContentPane().add(centerPanel, java.awt.BorderLayout.CENTER);
        centerPanel.add(tableScrollPane, java.awt.BorderLayout.CENTER);
        // The table sits in a scroll pane so its header row is shown and long file lists scroll.
        tableScrollPane.getViewport().add(filesTable, null);
        centerPanel.add(buttonsPanel, java.awt.BorderLayout.EAST);
        buttonsPanel.add(jButtonAdd, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(8, 5, 10, 5), 47, 0));
        buttonsPanel.add(jButtonRemove, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 10, 5), 33, 0));
        buttonsPanel.add(jButtonUpload, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 39, 0));
        buttonsPanel.add(timeLabel_jL, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(11, 0, 0, 0), 0, 0));
        // The remaining-time labels stay hidden until addProgressBar shows them during an upload.
        timeLabel_jL.setVisible(false);
        buttonsPanel.add(timeValue_jL, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.getContentPane().add(statusPanel, java.awt.BorderLayout.SOUTH);
        statusPanel.add(jLabelMessage, null);
        this.getContentPane().add(westPanel, java.awt.BorderLayout.WEST);
        this.getContentPane().add(eastPanel, java.awt.BorderLayout.EAST);
        this.getContentPane().add(northPanel, java.awt.BorderLayout.NORTH);

        tableModel.addColumn(TABLE_HEADER_FILENAME);
        tableModel.addColumn(TABLE_HEADER_SIZE);
        tableModel.addColumn(TABLE_HEADER_MODIFIED);
        // Column 0 holds the absolute path. onRemoveClicked matches that text against
        // uploadFilesList, so addFile must keep writing getAbsolutePath here.
        filesTable.setModel(tableModel);
        filesTable.getColumnModel().getColumn(0).setPreferredWidth(250);
        // Column order is fixed, because removal reads the path by index 0.
        filesTable.getTableHeader().setReorderingAllowed(false);

    }
    //Start the applet
    public void start() {
        // Every start empties the selection, so a page revisit or an applet restart drops earlier
        // choices.
        reset();
    }
    //Stop the applet
    public void stop() {
    }
    //Destroy the applet
    public void destroy() {
    }
    //Get Applet information

    public String getAppletInfo() {
        return "FileSender --> http://www.filesender.example";
    }

    /**
     *  void loadLabels()
     * Get the labels used by the applet from parameter.
     * This allows developer to modify all the labels from parameter.
     * Modifying the labels can be made if the applet supports translation
     * in other languages or locales
     *
     */
    private void loadLabels() {
        // A parameter that is missing or only blanks keeps the built-in label. Set values are
        // trimmed.
        if ((this.getParameter("LABEL_BUTTON_ADD") != null) &&
                (this.getParameter("LABEL_BUTTON_ADD").trim().compareTo("") != 0)) {
            LABEL_BUTTON_ADD = this.getParameter("LABEL_BUTTON_ADD").trim();
        }
        if ((this.getParameter("LABEL_BUTTON_REMOVE") != null) &&
                (this.getParameter("LABEL_BUTTON_REMOVE").trim().compareTo("") != 0)) {
            LABEL_BUTTON_REMOVE = this.getParameter("LABEL_BUTTON_REMOVE").trim();
        }
        if ((this.getParameter("LABEL_BUTTON_UPLOAD") != null) &&
                (this.getParameter("LABEL_BUTTON_UPLOAD").trim().compareTo("") != 0)) {
            LABEL_BUTTON_UPLOAD = this.getParameter("LABEL_BUTTON_UPLOAD").trim();
        }
        if ((this.getParameter("LABEL_TIME_REMAINED") != null) &&
                (this.getParameter("LABEL_TIME_REMAINED").trim().compareTo("") != 0)) {
            LABEL_TIME_REMAINED = this.getParameter("LABEL_TIME_REMAINED").trim();
        }

        if ((this.getParameter("TABLE_HEADER_FILENAME") != null) &&
                (this.getParameter("TABLE_HEADER_FILENAME").trim().compareTo("") != 0)) {
            TABLE_HEADER_FILENAME = this.getParameter("TABLE_HEADER_FILENAME").trim();
        }
        if ((this.getParameter("TABLE_HEADER_SIZE") != null) &&
                (this.getParameter("TABLE_HEADER_SIZE").trim().compareTo("") != 0)) {
            TABLE_HEADER_SIZE = this.getParameter("TABLE_HEADER_SIZE").trim();
        }
        if ((this.getParameter("TABLE_HEADER_MODIFIED") != null) &&
                (this.getParameter("TABLE_HEADER_MODIFIED").trim().compareTo("") != 0)) {
            TABLE_HEADER_MODIFIED = this.getParameter("TABLE_HEADER_MODIFIED").trim();
        }
    }

    /**
     *  loadParameters()
     *  This method loads all applet parameters
     */
    private void loadParameters() {

        // Check that the license key is set
        String serialNumber = this.getParameter("serial_number");
        // Any non-blank serial number counts as licensed. The value itself is not checked here.
        if ((serialNumber != null) && (serialNumber.trim().compareTo("") != 0)) {
            licenseOk = true;
        } else {
            licenseOk = false;
        }


        // Loads the server_script parameter
        try {
            // A missing server_script makes trim throw NullPointerException. That lands in the
            // generic catch, which leaves serverPageUrl null and shows an error.
            serverPageUrl = this.getParameter("server_script").trim();    // set the upload handler script url.

            // The scheme test ignores case. Any other value is treated as relative and appended as
            // text to the code base, so "upload.php" becomes codebase + "upload.php".
            if (serverPageUrl.toLowerCase().startsWith("http://")) {
                urlParser = new UrlParser(serverPageUrl);
            } else if (serverPageUrl.toLowerCase().startsWith("https://")) {
                urlParser = new UrlParser(serverPageUrl);
            } else {
                urlParser = new UrlParser(getCodeBase().toString() + serverPageUrl);
            }

        } catch (UrlParsingException upe) {
            serverPageUrl = null;
            this.showMessage(upe.getMessage());

        } catch (Exception e) {
            e.printStackTrace();
            this.showMessage("Error getting applet parameter [server_script]");
            serverPageUrl = null;
        }

        //Loads the default_dir parameter
        String dir = this.getParameter("default_dir");
        // Unlike the labels, the directory is kept untrimmed. Null lets JFileChooser open at its
        // own default.
        if (dir != null && dir.trim().compareTo("") != 0) {
            defaultDirectory = dir;
        } else {
            defaultDirectory = null;
        }

        /* Parsing  the selection_mode parameter */
        try {
            // Upper-casing makes the mode case-insensitive, so "files_only" works. A missing
            // parameter throws NullPointerException, and that and unknown values both fall back to
            // FILES_AND_DIRECTORIES.
            String param = this.getParameter("selection_mode").trim().toUpperCase();
            if (param.compareTo("") == 0) {
                fileSelectionMode = JFileChooser.FILES_AND_DIRECTORIES;
            } else if (param.compareTo("FILES_AND_DIRECTORIES") == 0) {
                fileSelectionMode = JFileChooser.FILES_AND_DIRECTORIES;
            } else if (param.compareTo("FILES_ONLY") == 0) {
                fileSelectionMode = JFileChooser.FILES_ONLY;
            } else if (param.compareTo("DIRECTORIES_ONLY") == 0) {
                fileSelectionMode = JFileChooser.DIRECTORIES_ONLY;
            } else {
                fileSelectionMode = JFileChooser.FILES_AND_DIRECTORIES;
            }
        } catch (NullPointerException npe) {
            fileSelectionMode = JFileChooser.FILES_AND_DIRECTORIES;
        }

        // Loads the max file size
        try {
            // A missing or non-numeric value throws NumberFormatException and leaves no per-file
            // size limit. The filters only get a limit when parsing succeeds.
            maxFileSize = new Long(this.getParameter("max_file_size"));
            allCustomFilters.setMaxSize(maxFileSize);
        } catch (NumberFormatException e) {
            maxFileSize = null;
        }

        // Loads the file filters to display in the dialog
        String ext, description;
        int i = 0;
        String tempParamValue = null;
        while (true) {
            // Filters are numbered from 1 and read until the first missing number. With
            // file_filter_1 and file_filter_3 but no file_filter_2, only the first is loaded.
            ++i;
            tempParamValue = this.getParameter("file_filter_" + i);
            if (tempParamValue == null) {
                break;
            }
            ext = tempParamValue.trim();
            description = this.getParameter("file_filter_description_" + i);
            // The description is optional per filter.
            if (description != null) {
                allCustomFilters.addFilter(new ExtensionFileFilter(ext, description.trim()));
            } else {
                allCustomFilters.addFilter(new ExtensionFileFilter(ext));
            }
        }

        // set the maximum number of files that can be selected and uploaded to the server
        try {
            // A missing or non-numeric value means no limit on the file count.
            maxFileNumber = new Integer(this.getParameter("max_file_number"));
        } catch (Exception nfe) {
            maxFileNumber = null;
        }

        // set the maximum upload size
        try {
            // A missing or non-numeric value means no limit on the total size.
            uploadMaxSize = new Long(this.getParameter("upload_max_size"));
        } catch (Exception nfe) {
            uploadMaxSize = null;
        }

        //Loads the finished_redirect_page parameter
        try {
            finishedRedirectionPage = this.getParameter("finished_redirect_page");
            // A missing parameter throws here and is caught below, leaving no redirection.
            if (finishedRedirectionPage.trim().compareTo("") != 0) {
                finishedRedirectionPage = finishedRedirectionPage.trim();
                if (finishedRedirectionPage.toLowerCase().startsWith("http://")) {
                    finishedRedirectionAdressType = ABSOLUTE;
                } else {
                    finishedRedirectionAdressType = RELATIVE;
                }
                finishedRedirectionTarget = this.getParameter("finished_redirect_target");
                if (finishedRedirectionTarget != null) {
                    finishedRedirectionTarget = finishedRedirectionTarget.trim();
                } else {
                    // Without a target the redirection opens in the same frame.
                    finishedRedirectionTarget = "_self";
                }
            } else {
                finishedRedirectionPage = null;
                finishedRedirectionAdressType = null;
            }
        } catch (Exception npe) {
            finishedRedirectionPage = null;
            finishedRedirectionAdressType = null;
        }

        //Loads and checks the header_ parameters
        try {
            i = 0;
            int ind;
            String header;
            String[] tab;
            while (true) {
                // Headers are numbered from 1 and read until the first gap.
                ++i;
                header = this.getParameter("header_" + i);
                if (header == null) {
                    break;
                } else {
                    // Each header is split at the first "=". "X-Id = 7" becomes {"X-Id", "7"}, and
                    // later "=" signs stay in the value. A header with no "=" makes substring
                    // throw, and the catch ends the loop, so that header and all after it are
                    // dropped.
                    ind = header.indexOf("=");
                    tab = new String[2];
                    tab[0] = header.substring(0, ind).trim();
                    tab[1] = header.substring(ind + 1).trim();
                    httpHeaders.add(tab);
                }
            }
        } catch (Exception e) {
            System.out.println("Error with http header");
        }
    }
    //******** GUI interaction  *******************/

    /**
     *  void onAddClicked()
     * Allows to browse the file system and select files, then adding
     * those files to the upload list.
     * This method implements an upload maximum size rule for the durrent
     * transaction and an upload maximum files number rule.
     * Unregistered versions are limited further by these rules.
     */
    private void onAddClicked(ActionEvent e) {


        // The list must not change while a thread is sending it.
        if (uploading) {
            return;
        }

        // if we reach the maximum files number, the upload won't continue !
        if ((maxFileNumber != null) &&
                (currentSelectedFiles == maxFileNumber.intValue())) {
            System.out.println("Max number of files to upload is " + maxFileNumber.intValue());
            this.showMessage("Max number of files to upload is " + maxFileNumber.intValue());
            return;
        }

        // after 5 files, show a message to the client asking him to buy a license
        // except if the user has purchased a valid serial number
        if ((!licenseOk) && (currentSelectedFiles >= 5)) {
            System.out.println("This version is unregistered, only 5 files can be selected for upload ! ");
            this.showMessage("This version is unregistered, only 5 files can be selected for upload ! ");
            return;
        }

        // if we reach the uploadMaxSize, the upload won't continue !
        if ((uploadMaxSize != null) && (selectedFilesSize >= uploadMaxSize)) {
            System.out.println("Upload Maximum size : " + uploadMaxSize.longValue());
            this.showMessage("Upload Maximum size : " + uploadMaxSize.longValue());
            return;
        }

        // unregistered versions are limited to a 5 MB upload size
        if ((!licenseOk) && (selectedFilesSize >= 5120000)) { // 5 MB
            System.out.println("This version is unregistered, upload Maximum size : 5 MB");
            this.showMessage("This version is unregistered, upload Maximum size : 5 MB");
            return;
        }

        File[] chosenFiles = null;

        try {
            chosenFiles = chooseFiles();
        } catch (AccessControlException ae) {

            // Thrown when the applet lacks read permission on the file system
            ae.printStackTrace();
            this.showMessage("Applet need read access permission for files selection");
            return;
        }

        // Null means the dialog was cancelled, and nothing changes.
        if (chosenFiles == null) {
            return;
        }

        boolean occuredError = false;
        // Files are added in chooser order, and adding stops at the first refused file. Files
        // added before it stay selected.
        for (int i = 0; i < chosenFiles.length; i++) {
            if (chosenFiles[i].isFile()) {
                // Duplicates are skipped silently. They are not counted and get no message.
                if (!isAlreadySelected(chosenFiles[i])) {
                    if (!this.addFile(chosenFiles[i])) {
                        occuredError = true;
                        break;
                    }
                }
            } else if (chosenFiles[i].isDirectory()) {
                // Only the custom filter list decides which entries of a chosen folder are taken.
                // The chooser's own filter does not apply here.
                File[] files = chosenFiles[i].listFiles(allCustomFilters);
                for (int j = 0; files != null && j < files.length; j++) { // null when the folder cannot be read
                    if (files[j].isDirectory()) {
                        // Subfolders are flattened first, and their files are added in the order
                        // returned.
                        for (Iterator it = this.listFilesRecursively(files[j]).iterator(); it.hasNext();) {
                            File selectedFile = (File) it.next();
                            if (!isAlreadySelected(selectedFile)) {
                                if (!addFile(selectedFile)) {
                                    occuredError = true;
                                    break;
                                }
                            }
                        }
                        if (occuredError) {
                            break;
                        }
                    } else {
                        if (files[j].isFile()) { // Just to verify
                            if (!isAlreadySelected(files[j])) {
                                if (!addFile(files[j])) {
                                    occuredError = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     *  chooseFiles
     *  This method open a system file chooser and return an array
     *  of selected files
     *
     * @return   the selected files, or null if the dialog was cancelled
     * @see      #onAddClicked(ActionEvent)
     */
    private File[] chooseFiles() throws AccessControlException {
        File[] selectedFiles = null;
        // A null defaultDirectory makes the chooser open at its own default location.
        JFileChooser chooser = new JFileChooser(defaultDirectory);
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileSelectionMode(fileSelectionMode);
        // add all supported filters
        if (!allCustomFilters.getFilters().isEmpty()) {
            // When custom filters exist, the "All files" choice is removed, so only the listed
            // types can be picked.
            chooser.setAcceptAllFileFilterUsed(false);
            for (Iterator it = allCustomFilters.getFilters().iterator(); it.hasNext();) {
                ExtensionFileFilter filter = (ExtensionFileFilter) it.next();
                // maxFileSize is pushed into every filter each time the dialog opens. When it is
                // null, the filter's limit is set to null too.
                filter.setMaxSize(maxFileSize);
                chooser.addChoosableFileFilter(filter);
            }
        }
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            selectedFiles = chooser.getSelectedFiles();
        }
        return selectedFiles;
    }

    /**
     *  This method remove a file from the files list and table
     */
    private void onRemoveClicked(ActionEvent e) {

        if (uploading) {
            return;
        }

        Iterator it = null;
        File f = null;
        boolean find = false;
        // Only the first selected row is removed, even if several are selected.
        if (filesTable.getSelectedRow() != -1) { //On suppr le fichier de la liste et de la table
            for (it = uploadFilesList.iterator(); it.hasNext();) {
                f = (File) it.next();
                if (f.getAbsolutePath().compareTo(
                        (String) filesTable.getModel().getValueAt(filesTable.getSelectedRow(), 0)) == 0) {
                    find = true;
                    break;
                }
            }
            if (find) {
                uploadFilesList.remove(f);
                // The counters must drop with the list, or the count and size limits in addFile
                // would stay applied to removed files.
                --currentSelectedFiles;
                // f.length() is read again now. If the file changed size on disk since it was
                // added, the total drifts from the sum of listed sizes.
                selectedFilesSize -= f.length();
                ((DefaultTableModel) filesTable.getModel()).removeRow(filesTable.getSelectedRow());
            }
        }
    }

    /**
     *  void onUploadClicked()
     *
     * This method starts the upload operation in a
     * child thread
     *
     * @see      #startUpload()
     */
    private void onUploadClicked(ActionEvent e) {
        if (uploading) {
            return;
        }
        startUpload();
    }

    /**
     *  void startUpload()
     *
     * This method is reponsible for starting all action needed
     * to make an upload operation.
     */
    private void startUpload() {
        // uploading is set before the thread starts, so Add, Remove and Upload are ignored until
        // reset().
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        uploading = true;
        jLabelMessage.invalidate();
        URL u = null;
        try {
            if (finishedRedirectionPage == null) {
                // Null tells the upload thread there is no page to open when it finishes.
                new UploadThread(uploadFilesList, selectedFilesSize, urlParser,
                        httpHeaders, null, UploadApplet.this).start();
                return;
            }

            if (finishedRedirectionAdressType.compareTo(RELATIVE) == 0) {
                // Relative redirections resolve against the page holding the applet, not against
                // the code base used for server_script.
                u = new URL(this.getDocumentBase(), finishedRedirectionPage);
            } else {
                u = new URL(finishedRedirectionPage);
            }
            new UploadThread(uploadFilesList, selectedFilesSize, urlParser,
                    httpHeaders, u, UploadApplet.this).start();
        } catch (MalformedURLException mfe) {
            System.out.println("Redirection URL malformed");
            mfe.printStackTrace();
            this.showMessage("Redirection URL malformed");
            uploading = false; // else the upload thread clears it, through reset()
            return;
        } finally {
            // The wait cursor only lasts while the thread is being created, not for the whole
            // upload.
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }


    /************************ END GUI INTERACTION  FUNCTIONS  *********************************/
    /**
     *  listFileRecursively()
     *  This method browse recursively a folder and returns
     *  a collection of selected files
     * @return   a collection of File objects
     */
    private Collection listFilesRecursively(File f) {
        // Callers pass only directories. For anything else this returns null, which addAll would
        // not accept.
        if (!f.isDirectory()) {
            return null;
        }
        ArrayList filesList = new ArrayList();
        // The filter list is applied at every level, and listFiles returns null for an unreadable
        // folder, which the loop skips.
        File[] subFiles = f.listFiles(allCustomFilters);
        for (int j = 0; subFiles != null && j < subFiles.length; j++) {
            if (subFiles[j].isFile()) {
                filesList.add(subFiles[j]);
            } else if (subFiles[j].isDirectory()) {
                filesList.addAll(listFilesRecursively(subFiles[j]));
            }
        }
        return filesList;
    }

    /**
     *  boolean isAlredySelected(File f)
     * This method verifies if the file given as parameter is
     * already in the upload files list
     *
     * @return TRUE if the file is alredy selected, FALSE otherwise
     */
    private boolean isAlreadySelected(File fileToSearch) {
        for (Iterator it = uploadFilesList.iterator(); it.hasNext();) {
            File curentFile = (File) it.next();
            // The match is on absolute path text, the same key onRemoveClicked uses.
            if (curentFile.getAbsolutePath().compareTo(fileToSearch.getAbsolutePath()) == 0) {
                return true;
            }
        }
        return false;
    }


    /**
     *  addFile()
     *  This method add a file to the files list
     *  The table is updted as well
     *  @param  f the file to be added
     */
    private boolean addFile(File f) {

        // refuse the file if the maximum number of files would be exceeded
        if ((maxFileNumber != null) && ((currentSelectedFiles + 1) > maxFileNumber.intValue())) {
            this.showMessage("Max number of files you can upload : " + maxFileNumber.intValue());
            System.out.println("Max number of files you can upload : " + maxFileNumber.intValue());
            return false;
        }
        // unregistered versions may select up to 5 files
        if ((!licenseOk) && ((currentSelectedFiles + 1) > 5)) {
            this.showMessage("Unregistered version : only 5 files may be selected");
            System.out.println("Unregistered version : only 5 files may be selected");
            return false;
        }

        // if we reach the uploadMaxSize, the upload won't continue !
        if ((uploadMaxSize != null) && (selectedFilesSize + f.length() > uploadMaxSize.longValue())) {
            this.showMessage("Upload Maximum size : " + uploadMaxSize.longValue());
            System.out.println("Upload Maximum size : " + uploadMaxSize.longValue());
            return false;
        }

        // unregistered versions are limited to a 5 MB upload size
        if ((!licenseOk) && ((selectedFilesSize + f.length() > 5120000))) {
            this.showMessage("Unregistered version : Upload Maximum size is 5 MB");
            System.out.println("Unregistered version : Upload Maximum size is 5 MB");
            return false;
        }

        // The list and the table rows are appended together, so they stay in the same order.
        uploadFilesList.add(f); //Adding the file in uploadedFiles
        ++currentSelectedFiles;
        selectedFilesSize += f.length();

        Vector vect = new Vector();
        vect.addElement(f.getAbsolutePath());
        vect.addElement(new Long(f.length()));
        // The date uses the short style of the default locale, for example 3/14/21 in an English
        // locale.
        vect.addElement(DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date(f.lastModified())));
        tableModel.addRow(vect);
        return true;
    }

    /**
     *  void reset()
     *  This method is responsible for re-initializing the applet
     */
    public void reset() {
        this.showMessage("");
        uploadFilesList.clear();
        currentSelectedFiles = 0;
        int rowNumber = tableModel.getRowCount();
        // Row 0 is removed count times because the remaining rows shift up after each removal. The
        // count is read once before the loop.
        for (int i = 0; i < rowNumber; i++) {
            tableModel.removeRow(0);
        }
        selectedFilesSize = 0;
        jButtonAdd.setEnabled(true);
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        // Clearing the flag here re-enables Add, Remove and Upload. The upload thread uses this
        // once it is done.
        uploading = false;
        if (!licenseOk) {
            // Unlicensed runs replace the cleared message with this notice.
            showMessage("Unregistered Version !");
        }
    }

    /**
     *  public void addProgressBar()
     *
     *  This method shows the progress bar to user
     * @param progressBar the progress bar to show
     */
    public void addProgressBar(JProgressBar progressBar) {
        statusPanel.add(progressBar, null);
        statusPanel.revalidate();
        // The time labels are shown only while a progress bar is present. removeProgressBar hides
        // them again.
        timeLabel_jL.setVisible(true);
        timeValue_jL.setVisible(true);
    }

    /**
     *  public void setTimeRemained()
     *
     * @param remained the remaining time, in minutes
     */
    public void setTimeRemained(String remained) {
        // The caller passes only the number, and the unit is appended here. "3" is shown as
        // "3min.".
        timeValue_jL.setText(remained + "min.");
        timeValue_jL.revalidate();
    }

    /**
     *  public void removeProgressBar()
     *
     * @param progressBar the progress bar to remove
     */
    public void removeProgressBar(JProgressBar progressBar) {
        timeLabel_jL.setVisible(false);
        // The text is cleared so the next upload does not briefly show the old value.
        timeValue_jL.setText("");
        timeValue_jL.setVisible(false);
        statusPanel.remove(progressBar);
    }
}
