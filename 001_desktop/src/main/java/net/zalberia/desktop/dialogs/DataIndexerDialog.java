/*
 * Swing dialog that builds a data repository index from game system and catalogue files. The files
 * come either from the application's data directory or from a chosen folder, and the index is
 * written in place, as separate files in a target folder, or as a single file. The constructor
 * restores the text fields, radio choices, rule-cleansing option and window geometry from local
 * settings, then runs the matching radio handlers so that the widget enabled state agrees with the
 * restored choices. Create validates the form, gathers the files, copies them to a temporary
 * folder (optionally blanking rule descriptions) and passes them to DataInstaller.buildIndex
 * inside a SwingWorker. Done, or closing the window, saves the settings once and then either exits
 * the JVM or disposes the dialog.
 */
package net.zalberia.desktop.dialogs;

import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListSelectionModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import net.zalberia.core.constants.FileExtensions;
import net.zalberia.core.constants.indexer.InputType;
import net.zalberia.core.constants.indexer.OutputType;
import net.zalberia.core.constants.indexer.SourceFilesType;
import net.zalberia.core.io.CatalogueFinder;
import net.zalberia.core.io.DataFiles;
import net.zalberia.core.io.DataInstaller;
import net.zalberia.core.io.GameSystemFinder;
import net.zalberia.core.settings.Settings;
import net.zalberia.desktop.resources.Resources;
import net.zalberia.desktop.app.AppUtils;
import net.zalberia.engine.service.EntryRules;
import net.zalberia.engine.util.StringUtils;
import net.zalberia.model.catalogue.Catalogue;
import net.zalberia.model.catalogue.Rule;
import net.zalberia.model.gamesystem.GameSystem;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

/**
 * All state lives in the widgets themselves. The three radio groups (input type, source files,
 * output type) are read through isSelected at the moment each branch in file collection and
 * repository creation needs them.
 */
public class DataIndexerDialog extends javax.swing.JDialog {

    /**
     * A null parent means the saved x and y position is restored as well as the size. With a
     * parent, the dialog is centred on it and only the saved width and height are applied.
     */
    public DataIndexerDialog(java.awt.Window parent, boolean exitOnClose) {

        super(parent);
        // Being modal, showing this dialog blocks the caller until it is hidden or disposed.
        setModal(true);
        this.exitOnClose = exitOnClose;

        // Must run before anything below, since restoring settings writes into the text fields and
        // radios and calls handlers that touch the widgets.
        initComponents();

        settings = AppUtils.getLocalSettings();

        // Bundled data is imported and DataFiles initialised before the file list is first loaded.
        // A failure here is only printed, and the dialog still opens.
        try {
            AppUtils.importBundledData();
            DataFiles.initialise(AppUtils.getRootDirectory(), AppUtils.getDataDirectory(), settings);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

        if (parent != null) {
            setLocationRelativeTo(parent);

            // Stored sizes are strings. For example, width "900" and height "700" give
            // setBounds(x, y, 900, 700) at the centred position. A non-numeric value makes
            // parseInt throw, and the packed size is kept.
            String width = settings.getValue("indexer-width");
            String height = settings.getValue("indexer-height");
            if (!StringUtils.isEmpty(width) && !StringUtils.isEmpty(height)) {
                try {
                    setBounds(getBounds().x, getBounds().y, Integer.parseInt(width), Integer.parseInt(height));
                } catch (Exception ex) {
                }
            }
        } else {
            // Without a parent, all four of width, height, x and y must be stored. If any is
            // missing, the packed size and the default location stay.
            String width = settings.getValue("indexer-width");
            String height = settings.getValue("indexer-height");
            String xPos = settings.getValue("indexer-xpos");
            String yPos = settings.getValue("indexer-ypos");

            if (!StringUtils.isEmpty(width) && !StringUtils.isEmpty(height)
                    && !StringUtils.isEmpty(xPos) && !StringUtils.isEmpty(yPos)) {
                try {
                    setBounds(Integer.parseInt(xPos), Integer.parseInt(yPos), Integer.parseInt(width), Integer.parseInt(height));
                } catch (Exception ex) {
                }
            }
        }

        // Sizes the folder-chooser dialog from its layout before it is first shown.
        browseDialog.pack();

        setTitle("Data Indexer v" + AppUtils.getVersionString());

        // Only non-empty stored values overwrite the fields. saveSettings likewise skips empty
        // fields, so clearing a field and closing keeps the earlier stored value.
        String sourceDirectory = settings.getValue("indexer-source-directory");
        if (!StringUtils.isEmpty(sourceDirectory)) {
            sourceField.setText(sourceDirectory);
        }

        String targetDirectory = settings.getValue("indexer-target-directory");
        if (!StringUtils.isEmpty(targetDirectory)) {
            targetField.setText(targetDirectory);
        }

        String repositoryName = settings.getValue("indexer-repository-name");
        if (!StringUtils.isEmpty(repositoryName)) {
            repoNameField.setText(repositoryName);
        }

        String repositoryUrl = settings.getValue("indexer-repository-url");
        if (!StringUtils.isEmpty(repositoryUrl)) {
            repoUrlField.setText(repositoryUrl);
        }

        // Each restored radio choice is followed by its handler, because setSelected does not fire
        // the action listeners that normally update the enabled widgets and the file list. If the
        // parsed type matches neither constant, no branch runs and the defaults from
        // initComponents remain.
        String inputTypeString = settings.getValue("indexer-input-type");
        if (!StringUtils.isEmpty(inputTypeString)) {
            InputType inputType = InputType.fromString(inputTypeString);
            if (inputType == InputType.FROM_FOLDER) {
                fromFolderRadio.setSelected(true);
                onFromFolder(null);
            } else if (inputType == InputType.FROM_DATA_FILES) {
                fromDataFilesRadio.setSelected(true);
                onFromDataFiles(null);
            }
        }

        String sourceFilesTypeString = settings.getValue("indexer-source-files-type");
        if (!StringUtils.isEmpty(sourceFilesTypeString)) {
            SourceFilesType sourceFilesType = SourceFilesType.fromString(sourceFilesTypeString);
            if (sourceFilesType == SourceFilesType.ALL_FILES) {
                allFilesRadio.setSelected(true);
                onUseAllFiles(null);
            } else if (sourceFilesType == SourceFilesType.CHOSEN_FILES) {
                chooseFilesRadio.setSelected(true);
                onChooseFiles(null);
            }
        }

        // The output handler runs after the source-files one. So when in place is restored, it
        // forces all files and disables choose-files whatever source-files choice was stored.
        String outputTypeString = settings.getValue("indexer-output-type");
        if (!StringUtils.isEmpty(outputTypeString)) {
            OutputType outputType = OutputType.fromString(outputTypeString);
            if (outputType == OutputType.SEPARATE_FILES) {
                separateFilesRadio.setSelected(true);
                onSeparateFilesSelected(null);
            } else if (outputType == OutputType.IN_PLACE) {
                inPlaceRadio.setSelected(true);
                onInPlaceSelected(null);
            } else if (outputType == OutputType.SINGLE_FILE) {
                singleFileRadio.setSelected(true);
                onSingleFileSelected(null);
            }
        }

        // Boolean.valueOf gives true only for "true" in any letter case; any other stored text
        // unticks the box. An absent value leaves the box as initComponents set it.
        String cleanseRules = settings.getValue("cleanse-rules");
        if (!StringUtils.isEmpty(cleanseRules)) {
            if (Boolean.valueOf(cleanseRules)) {
                cleanseRulesCheckBox.setSelected(true);
            } else {
                cleanseRulesCheckBox.setSelected(false);
            }
        }

        // Draws each File as its absolute path, in bold when it is a game system file, so each
        // game system stands out above the catalogues that collectSourceFiles lists after it. A
        // new JLabel is built for every cell paint.
        fileList.setCellRenderer(new ListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList jlist, Object value, int index, boolean isSelected, boolean cellHasFocus) {

                File file = (File) value;

                JLabel label = new JLabel(file.getAbsolutePath());
                if (DataFiles.isGameSystemFile(file)) {
                    label.setFont(new Font(label.getFont().getName(), Font.BOLD, label.getFont().getSize()));
                }

                // setOpaque is needed for the background colour to be painted at all. A disabled
                // list gets the disabled combo background whatever the selection, and selected
                // rows use the tree selection colours.
                label.setOpaque(true);
                if (!jlist.isEnabled()) {
                    label.setBackground(UIManager.getColor("ComboBox.disabledBackground"));
                } else {
                    if (isSelected) {
                        label.setBackground(UIManager.getColor("Tree.selectionBackground"));
                        label.setForeground(UIManager.getColor("Tree.background"));
                    } else {
                        label.setBackground(UIManager.getColor("Tree.background"));
                    }
                }

                return label;

            }
        });

        // Loads the list now that the renderer is in place. A restored radio handler above may
        // already have loaded it once.
        reloadFileList();

        // Clicking toggles an item's selection instead of replacing the selection
        fileList.setSelectionModel(new DefaultListSelectionModel() {

            // Lets only the first setSelectionInterval call of a mouse gesture act. Later calls
            // while dragging are ignored until setValueIsAdjusting(false) ends the gesture and
            // clears the flag.
            boolean handled = false;

            @Override
            public void setSelectionInterval(int i0, int i1) {
                if (!handled) {
                    // Example: with rows 0 and 2 selected, clicking row 2 calls
                    // setSelectionInterval(2, 2) and removes it. Clicking row 1 instead adds it,
                    // giving rows 0, 1 and 2.
                    if (isSelectedIndex(i0) && i0 == i1) {
                        super.removeSelectionInterval(i0, i1);
                    } else if (!isSelectedIndex(i0) && isSelectedIndex(i1)) {
                        super.removeSelectionInterval(i0, i1);
                    } else {
                        super.addSelectionInterval(i0, i1);
                    }
                }
                handled = true;
            }

            @Override
            public void setValueIsAdjusting(boolean isAdjusting) {
                // The flag is cleared only when adjusting ends, which marks the end of one click
                // or drag.
                if (!isAdjusting) {
                    handled = false;
                }
            }
        });

    }

    /**
     * Any error while scanning or loading files is shown in an ErrorDialog, and setListData is
     * skipped, so the list keeps its previous contents.
     */
    private void reloadFileList() {

        try {
            List<File> result = collectSourceFiles();
            fileList.setListData(result.toArray());
        } catch (Exception ex) {
            new ErrorDialog(DataIndexerDialog.this, ex).setVisible(true);
        }

    }

    /**
     * Returns the game system files sorted by absolute path, each followed by the catalogues whose
     * game system id equals that game system's id, also sorted by path. Example: a.gst with id g1,
     * b.cat for g1 and c.cat for g2 give [a.gst, b.cat]; c.cat is left out because no listed game
     * system matches it. The result is empty when neither input radio is selected.
     */
    private List<File> collectSourceFiles() throws Exception {

        List<File> gameSystemFiles = new ArrayList<>();
        // Each catalogue is loaded here so its game system id can be compared below. Keying by
        // File means a catalogue found twice is kept once.
        Map<File, Catalogue> catalogueFiles = new HashMap<>();

        if (fromDataFilesRadio.isSelected()) {

            // Catalogues are searched only in the folder of each game system file found, so a
            // catalogue stored anywhere else is not listed.
            for (File gameSystemFile : GameSystemFinder.findFiles(AppUtils.getDataDirectory())) {
                gameSystemFiles.add(gameSystemFile);
                for (File catalogueFile : CatalogueFinder.findFiles(gameSystemFile.getParentFile())) {
                    catalogueFiles.put(catalogueFile, CatalogueFinder.loadCatalogue(catalogueFile, true));
                }
            }
            
        } else if (fromFolderRadio.isSelected()) {

            String sourcePath = sourceField.getText();
            File sourceDirectory = new File(sourcePath);
            // A missing path, or one that is not a directory, gives an empty list rather than an
            // error.
            if (!sourceDirectory.exists() || !sourceDirectory.isDirectory()) {
                return new ArrayList<>();
            }

            for (File file : DataFiles.listDataFiles(sourceDirectory)) {
                if (DataFiles.isCatalogueFile(file)) {
                    catalogueFiles.put(file, CatalogueFinder.loadCatalogue(file, true));
                } else if (DataFiles.isGameSystemFile(file)) {
                    gameSystemFiles.add(file);
                }
            }
        }

        List<File> allCatalogueFiles = new ArrayList<>();
        for (File catalogueFile : catalogueFiles.keySet()) {
            allCatalogueFiles.add(catalogueFile);
        }

        // Orders files by plain string comparison of their absolute paths, which is
        // case-sensitive. For example, "/data/B.gst" sorts before "/data/a.gst" because 'B'
        // precedes 'a'.
        Comparator comparator = new Comparator() {
            public int compareFiles(File t, File t1) {
                return t.getAbsolutePath().compareTo(t1.getAbsolutePath());
            }

            @Override
            public int compare(Object t, Object t1) {
                return compareFiles((File) t, (File) t1);
            }
        };
        Collections.sort(gameSystemFiles, comparator);
        Collections.sort(allCatalogueFiles, comparator);

        ArrayList<File> result = new ArrayList<>();

        for (File gameSystemFile : gameSystemFiles) {

            result.add(gameSystemFile);

            // Each game system is loaded only to read its id for matching. The whole catalogue
            // list is scanned once per game system.
            GameSystem gameSystem = GameSystemFinder.loadGameSystem(gameSystemFile, true);

            for (File catalogueFile : allCatalogueFiles) {
                // A catalogue whose id matches two listed game systems appears under each of them.
                if (catalogueFiles.get(catalogueFile).getGameSystemId().equals(gameSystem.getId())) {
                    result.add(catalogueFile);
                }
            }

        }

        return result;

    }

    /**
     * Validates the form in a fixed order and stops at the first problem, showing a message in
     * statusLabel. It then collects the files, prepares temporary copies and calls the buildIndex
     * overload that matches the output radio. Exceptions from loading files or building the index
     * propagate to progressDialogTask, which shows them.
     */
    private void createRepository() throws Exception {

        String name = repoNameField.getText();
        String url = StringUtils.normalizeUrl(repoUrlField.getText());

        String sourcePath = sourceField.getText();
        String targetPath = targetField.getText();

        // Single-file output gets a repository extension, e.g. "out" becomes "out.bsr". An empty
        // target stays empty, so the check below refuses it.
        if (singleFileRadio.isSelected() && !StringUtils.isEmpty(targetPath) && !DataFiles.hasRepositoryExtension(targetPath)) {
            targetPath = targetPath + ".bsr";
        }

        File sourceDirectory = new File(sourcePath);
        File targetFile = new File(targetPath);

        // In-place output needs a source folder, and the data-files input has no folder of its own
        // in this dialog, so this combination is refused before any other check.
        if (inPlaceRadio.isSelected() && fromDataFilesRadio.isSelected()) {

            statusLabel.setText("Cannot create a repository in place from my files");
            return;

        }

        if (StringUtils.isEmpty(name)) {

            statusLabel.setText("You must specify a repository name");
            return;

        }

        // A URL that was typed but that normalizeUrl reduces to empty is rejected. An empty field
        // passes this check.
        if (!StringUtils.isEmpty(repoUrlField.getText()) && StringUtils.isEmpty(url)) {

            statusLabel.setText("Repository URL is invalid");
            return;

        }

        // The source folder is required only for folder input; with data-files input the source
        // field is ignored.
        if (fromFolderRadio.isSelected()) {

            if (StringUtils.isEmpty(sourcePath) || !sourceDirectory.exists() || !sourceDirectory.isDirectory()) {

                statusLabel.setText("You must specify a valid source directory");
                return;

            }

        }

        // Both file outputs need a target. In-place output uses the source folder, so the target
        // field is not checked for it.
        if (separateFilesRadio.isSelected()) {

            if (StringUtils.isEmpty(targetPath)) {

                statusLabel.setText("You must specify a target directory");
                return;

            }

        }

        if (singleFileRadio.isSelected()) {

            if (StringUtils.isEmpty(targetPath)) {

                statusLabel.setText("You must specify a target file");
                return;

            }

        }

        // Compares the target text with each file-system root as an exact string, for example "/"
        // on Unix-like systems or "C:\" on Windows.
        for (File root : File.listRoots()) {

            if (targetPath.equals(root.getAbsolutePath())) {

                statusLabel.setText("Cannot create repository in a root directory (" + targetPath + ")");
                return;

            }

        }

        // Asks before writing into a non-empty target folder. Only an answer of No stops here;
        // closing the prompt returns CLOSED_OPTION, and creation continues.
        if (separateFilesRadio.isSelected() && targetFile.exists() && targetFile.isDirectory()
                && targetFile.listFiles().length > 0) {

            if (JOptionPane.showConfirmDialog(rootPane, "The target folder (" + targetPath
                    + ") is not empty.\n\nAre you sure you want to continue?",
                    "Target folder not empty", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.NO_OPTION) {
                return;
            }

        }

        // For in-place output, the whole source tree is scanned recursively (TrueFileFilter admits
        // every subfolder) for files that the data-file filter built from these extensions
        // rejects. The user is asked to confirm when any are found.
        if (inPlaceRadio.isSelected() && sourceDirectory.exists() && sourceDirectory.isDirectory()) {

            List<String> extensions = new ArrayList<>();
            extensions.addAll(Arrays.asList(FileExtensions.CATALOGUE_EXTENSIONS));
            extensions.addAll(Arrays.asList(FileExtensions.GAME_SYSTEM_EXTENSIONS));
            extensions.addAll(Arrays.asList(FileExtensions.OTHER_EXTENSIONS));
            // Existing index files and index.xml count as expected files, so rebuilding an index
            // in the same folder does not raise the warning.
            extensions.add(".bsi");
            extensions.add("index.xml");

            Collection unexpectedFiles = FileUtils.listFiles(sourceDirectory, FileFilterUtils.notFileFilter(
                    DataFiles.dataFileFilter(extensions.toArray(new String[extensions.size()]))),
                    TrueFileFilter.INSTANCE);

            if (!unexpectedFiles.isEmpty()) {

                if (JOptionPane.showConfirmDialog(rootPane, "The folder (" + sourcePath + ") "
                        + "contains files that are not ZalbeRia data files."
                        + "\n\nAre you sure you want to continue?",
                        "Target folder not empty", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.NO_OPTION) {
                    return;
                }

            }

        }

        List<File> allFiles = new ArrayList<>();

        // Chosen mode takes exactly the rows highlighted in the list, in list order. Otherwise the
        // list is rebuilt from disk now, so files added since the list was last loaded are
        // included.
        if (chooseFilesRadio.isSelected()) {

            for (Object o : Arrays.asList(fileList.getSelectedValues())) {
                File file = (File) o;
                allFiles.add(file);
            }

        } else {

            allFiles.addAll(collectSourceFiles());

        }

        // Copies are prepared for every output type, and this step throws when no game system is
        // among the files. The in-place branch below then passes the source folder rather than
        // these copies.
        List<File> preparedFiles = prepareRepositoryFiles(allFiles, cleanseRulesCheckBox.isSelected());

        File result = null;

        if (inPlaceRadio.isSelected()) {

            result = DataInstaller.buildIndex(name, url, null, sourceDirectory, oldExtensionsCheckBox.isSelected());

        } else if (separateFilesRadio.isSelected()) {

            result = DataInstaller.buildIndex(name, url, null, preparedFiles, targetFile, oldExtensionsCheckBox.isSelected());

        } else if (singleFileRadio.isSelected()) {

            // The old-extensions flag goes to the in-place and separate-files overloads only; the
            // single-file overload takes no such flag.
            result = DataInstaller.buildIndex(name, url, null, preparedFiles, targetFile);

        }

        // A null result leaves the status text unchanged, so no success message appears.
        if (result != null) {
            statusLabel.setText("Index successfully created: " + result.getPath());
        }

    }

    /**
     * Returns temporary copies ordered as each game system followed by its matching catalogues.
     * Catalogue order within one game system follows HashMap iteration and is not sorted.
     * Catalogues whose game system is not among the given files are dropped. Throws when no game
     * system file is given, for example when only catalogues were picked in the list.
     */
    private List<File> prepareRepositoryFiles(List<File> files, boolean cleanseRules) throws Exception {

        File tempRoot = new File(System.getProperty("java.io.tmpdir"));
        // Copies go to "ZalbeRia/temp" under the JVM temp directory, e.g.
        // "/tmp/ZalbeRia/temp".
        File tempDirectory = new File(tempRoot, "ZalbeRia/temp");

        if (!tempDirectory.exists()) {
            // mkdirs also creates the missing intermediate folder under the temp root.
            tempDirectory.mkdirs();
        }

        // First we need to separate the files into catalogues and game systems, for
        // easier processing down the line
        List<File> gameSystemFiles = new ArrayList<>();
        Map<File, Catalogue> catalogueFiles = new HashMap<>();

        for (File file : files) {

            if (DataFiles.isCatalogueFile(file)) {
                // Catalogues are loaded here only to read their game system id; each matching one
                // is loaded again below for writing.
                catalogueFiles.put(file, CatalogueFinder.loadCatalogue(file, true));
            } else if (DataFiles.isGameSystemFile(file)) {
                gameSystemFiles.add(file);
            }

        }

        // We can't do anything if we have no game system
        if (gameSystemFiles.isEmpty()) {
            throw new Exception("No game system files selected");
        }

        // A fresh data engine is used to resolve the rules of each catalogue; the catalogues the
        // editors have loaded stay as they are
        EntryRules dataEngine = new EntryRules();
        
        List<File> output = new ArrayList<>();

        for (File gameSystemFile : gameSystemFiles) {

            // The game system is loaded into the model and written back out, so the temporary copy
            // is a re-serialised file rather than a byte-for-byte copy.
            GameSystem gameSystem = GameSystemFinder.loadGameSystem(gameSystemFile);

            File gameSystemTempFile = new File(tempDirectory, DataFiles.tempFileName(gameSystemFile));
            GameSystemFinder.writeGameSystem(gameSystem, gameSystemTempFile);

            output.add(gameSystemTempFile);

            for (File catalogueFile : catalogueFiles.keySet()) {

                if (!catalogueFiles.get(catalogueFile).getGameSystemId().equals(gameSystem.getId())) {
                    continue;
                }

                Catalogue catalogue = CatalogueFinder.loadCatalogue(catalogueFile);

                // When cleansing, the engine is prepared with this catalogue and game system, and
                // every rule it then reports gets an empty description before the catalogue is
                // written.
                if (cleanseRules) {
                    dataEngine.prepare(catalogue, gameSystem);
                    for (Rule rule : dataEngine.getRules()) {
                        rule.setDescription("");
                    }
                }
                
                File catalogueTempFile = new File(tempDirectory, DataFiles.tempFileName(catalogueFile));
                CatalogueFinder.writeCatalogue(catalogue, catalogueTempFile);
                output.add(catalogueTempFile);
                
            }

        }

        return output;

    }
    
    /**
     * Local settings read in the constructor and written by saveSettings. Values are strings under
     * keys such as "indexer-width".
     */
    private Settings settings;
    /**
     * True once the settings have been written, so a second call to saveSettings does nothing.
     */
    private boolean settingsSaved = false;
    /**
     * Set by the two browse handlers so that the shared chooser's result goes to the source field
     * (true) or to the target field (false).
     */
    private boolean browsingSource;
    /**
     * When true, finishing the dialog ends the whole JVM with System.exit(0) instead of disposing
     * the window.
     */
    private boolean exitOnClose;

    /**
     * Empty text fields are skipped so they keep any earlier stored value, while the radio
     * choices, the cleanse option and the window bounds are written on every save. After saving,
     * it exits or disposes.
     */
    private void saveSettings() {

        if (settingsSaved) {
            return;
        }

        String sourceDirectory = sourceField.getText();
        if (!StringUtils.isEmpty(sourceDirectory)) {
            settings.setValue("indexer-source-directory", sourceDirectory);
        }

        String targetDirectory = targetField.getText();
        if (!StringUtils.isEmpty(targetDirectory)) {
            settings.setValue("indexer-target-directory", targetDirectory);
        }

        String repositoryName = repoNameField.getText();
        if (!StringUtils.isEmpty(repositoryName)) {
            settings.setValue("indexer-repository-name", repositoryName);
        }

        String repositoryUrl = repoUrlField.getText();
        if (!StringUtils.isEmpty(repositoryUrl)) {
            settings.setValue("indexer-repository-url", repositoryUrl);
        }

        if (fromFolderRadio.isSelected()) {
            settings.setValue("indexer-input-type", InputType.FROM_FOLDER.toString());
        } else if (fromDataFilesRadio.isSelected()) {
            settings.setValue("indexer-input-type", InputType.FROM_DATA_FILES.toString());
        }

        if (allFilesRadio.isSelected()) {
            settings.setValue("indexer-source-files-type", SourceFilesType.ALL_FILES.toString());
        } else if (chooseFilesRadio.isSelected()) {
            settings.setValue("indexer-source-files-type", SourceFilesType.CHOSEN_FILES.toString());
        }

        if (separateFilesRadio.isSelected()) {
            settings.setValue("indexer-output-type", OutputType.SEPARATE_FILES.toString());
        } else if (inPlaceRadio.isSelected()) {
            settings.setValue("indexer-output-type", OutputType.IN_PLACE.toString());
        } else if (singleFileRadio.isSelected()) {
            settings.setValue("indexer-output-type", OutputType.SINGLE_FILE.toString());
        }

        if (cleanseRulesCheckBox.isSelected()) {
            settings.setValue("cleanse-rules", Boolean.toString(true));
        } else {
            settings.setValue("cleanse-rules", Boolean.toString(false));
        }

        // Bounds come from the live window. For example, a 900x700 dialog at (120, 80) stores
        // "700", "900", "120" and "80", which the constructor reads back.
        settings.setValue("indexer-height", Integer.toString(getHeight()));
        settings.setValue("indexer-width", Integer.toString(getWidth()));
        settings.setValue("indexer-xpos", Integer.toString(getX()));
        settings.setValue("indexer-ypos", Integer.toString(getY()));

        AppUtils.saveSettings();
        // Set before dispose, because dispose fires windowClosed, which calls saveSettings again
        // and must return at the guard.
        settingsSaved = true;

        if (exitOnClose) {
            System.exit(0);
        } else {
            dispose();
        }

    }

    /**
     * Builds every widget, the folder-chooser dialog and the three button groups, and lays them
     * out with GroupLayout. The initial state is data-files input, all files and separate-files
     * output, with the source widgets, the in-place radio and the file list disabled, matching
     * what onFromDataFiles and onUseAllFiles would set.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        browseDialog = new JDialog();
        fileChooser = new JFileChooser();
        inputTypeGroup = new ButtonGroup();
        outputTypeGroup = new ButtonGroup();
        sourceFilesGroup = new ButtonGroup();
        inputPanel = new JPanel();
        browseSourceButton = new JButton();
        sourceField = new JTextField();
        chooseFolderLabel = new JLabel();
        fromDataFilesRadio = new JRadioButton();
        fromFolderRadio = new JRadioButton();
        createButton = new JButton();
        repoNameField = new JTextField();
        repoNameLabel = new JLabel();
        separator = new JSeparator();
        outputPanel = new JPanel();
        targetLabel = new JLabel();
        targetField = new JTextField();
        browseTargetButton = new JButton();
        singleFileRadio = new JRadioButton();
        inPlaceRadio = new JRadioButton();
        separateFilesRadio = new JRadioButton();
        doneButton = new JButton();
        repoUrlField = new JTextField();
        statusLabel = new JLabel();
        repoUrlLabel = new JLabel();
        repoUrlHintLabel = new JLabel();
        sourceFilesPanel = new JPanel();
        fileListScrollPane = new JScrollPane();
        fileList = new JList<>();
        allFilesRadio = new JRadioButton();
        chooseFilesRadio = new JRadioButton();
        cleanseRulesCheckBox = new JCheckBox();
        oldExtensionsCheckBox = new JCheckBox();

        browseDialog.setTitle("Browse for Directory");
        browseDialog.setModal(true);

        // The chooser sits inside browseDialog rather than being shown through showOpenDialog, so
        // its approve and cancel buttons reach onFileChosen through this listener.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onFileChosen(evt);
            }
        });

        GroupLayout browseDialogLayout = new GroupLayout(browseDialog.getContentPane());
        browseDialog.getContentPane().setLayout(browseDialogLayout);
        browseDialogLayout.setHorizontalGroup(
                browseDialogLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(fileChooser, GroupLayout.DEFAULT_SIZE, 603, Short.MAX_VALUE));
        browseDialogLayout.setVerticalGroup(
                browseDialogLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(fileChooser, GroupLayout.DEFAULT_SIZE, 482, Short.MAX_VALUE));

        // Closing the window disposes it, which fires windowClosed and so saves the settings.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setIconImage(Resources.appIcon48.getImage());
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                onWindowClosed(evt);
            }
        });

        inputPanel.setBorder(BorderFactory.createEtchedBorder());

        browseSourceButton.setIcon(Resources.folderOpenDocIcon);
        browseSourceButton.setText("Browse...");
        // The source widgets start disabled because the default input is the data files.
        browseSourceButton.setEnabled(false);
        browseSourceButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onBrowseSource(evt);
            }
        });

        sourceField.setEnabled(false);

        chooseFolderLabel.setText("Choose Folder:");
        chooseFolderLabel.setEnabled(false);

        inputTypeGroup.add(fromDataFilesRadio);
        fromDataFilesRadio.setSelected(true);
        fromDataFilesRadio.setText("Create a repository from my data files");
        fromDataFilesRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onFromDataFiles(evt);
            }
        });

        inputTypeGroup.add(fromFolderRadio);
        fromFolderRadio.setText("Create a repository from an existing folder containing data files");
        fromFolderRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onFromFolder(evt);
            }
        });

        GroupLayout inputPanelLayout = new GroupLayout(inputPanel);
        inputPanel.setLayout(inputPanelLayout);
        inputPanelLayout.setHorizontalGroup(
                inputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(inputPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(inputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(inputPanelLayout.createSequentialGroup()
                                        .addGroup(inputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(fromDataFilesRadio)
                                                .addComponent(fromFolderRadio))
                                        .addGap(0, 0, Short.MAX_VALUE))
                                .addComponent(browseSourceButton, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
                                .addGroup(GroupLayout.Alignment.TRAILING, inputPanelLayout.createSequentialGroup()
                                        .addComponent(chooseFolderLabel)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(sourceField)))
                        .addContainerGap()));
        inputPanelLayout.setVerticalGroup(
                inputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(inputPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(fromDataFilesRadio)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(fromFolderRadio)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(inputPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(sourceField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(chooseFolderLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(browseSourceButton)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        createButton.setFont(new Font("Tahoma", Font.BOLD, 11)); // NOI18N
        createButton.setIcon(Resources.addressBookPlusIcon);
        createButton.setText("Create Repository");
        createButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCreate(evt);
            }
        });

        repoNameLabel.setText("Repository Name:");

        outputPanel.setBorder(BorderFactory.createEtchedBorder());

        targetLabel.setText("Where to Create Repository:");

        browseTargetButton.setIcon(Resources.folderOpenDocIcon);
        browseTargetButton.setText("Browse...");
        browseTargetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onBrowseTarget(evt);
            }
        });

        outputTypeGroup.add(singleFileRadio);
        singleFileRadio.setText("Write repository to a single file (for sending to friends)");
        singleFileRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSingleFileSelected(evt);
            }
        });

        outputTypeGroup.add(inPlaceRadio);
        inPlaceRadio.setText("Create repository in place (in the same folder as the data files)");
        // In place starts disabled because it is allowed only with folder input.
        inPlaceRadio.setEnabled(false);
        inPlaceRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onInPlaceSelected(evt);
            }
        });

        outputTypeGroup.add(separateFilesRadio);
        separateFilesRadio.setSelected(true);
        separateFilesRadio.setText("Write repository to separate files (for hosting on the web)");
        separateFilesRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSeparateFilesSelected(evt);
            }
        });

        GroupLayout outputPanelLayout = new GroupLayout(outputPanel);
        outputPanel.setLayout(outputPanelLayout);
        outputPanelLayout.setHorizontalGroup(
                outputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(outputPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(outputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(outputPanelLayout.createSequentialGroup()
                                        .addGroup(outputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(separateFilesRadio)
                                                .addComponent(singleFileRadio)
                                                .addComponent(inPlaceRadio))
                                        .addGap(0, 0, Short.MAX_VALUE))
                                .addGroup(GroupLayout.Alignment.TRAILING, outputPanelLayout.createSequentialGroup()
                                        .addComponent(targetLabel)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(targetField))
                                .addGroup(GroupLayout.Alignment.TRAILING, outputPanelLayout.createSequentialGroup()
                                        .addGap(0, 0, Short.MAX_VALUE)
                                        .addComponent(browseTargetButton, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap()));
        outputPanelLayout.setVerticalGroup(
                outputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, outputPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(inPlaceRadio)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(separateFilesRadio)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(singleFileRadio)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(outputPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(targetField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(targetLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(browseTargetButton)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        doneButton.setIcon(Resources.tickIcon);
        doneButton.setText("Done");
        doneButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDone(evt);
            }
        });

        repoUrlLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        repoUrlLabel.setText("Repository URL:");

        repoUrlHintLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        repoUrlHintLabel.setText("(If you're hosting your repository online, this should be the full URL that your .bsi file will be found at)");

        sourceFilesPanel.setBorder(BorderFactory.createEtchedBorder());

        // The list starts disabled with the disabled background, in line with the all-files
        // default.
        fileList.setBackground(UIManager.getDefaults().getColor("ComboBox.disabledBackground"));
        fileList.setEnabled(false);
        fileListScrollPane.setViewportView(fileList);

        sourceFilesGroup.add(allFilesRadio);
        allFilesRadio.setSelected(true);
        allFilesRadio.setText("Use all data files in source folder");
        allFilesRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onUseAllFiles(evt);
            }
        });

        sourceFilesGroup.add(chooseFilesRadio);
        chooseFilesRadio.setText("I will choose which data files to use");
        chooseFilesRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onChooseFiles(evt);
            }
        });

        GroupLayout sourceFilesPanelLayout = new GroupLayout(sourceFilesPanel);
        sourceFilesPanel.setLayout(sourceFilesPanelLayout);
        sourceFilesPanelLayout.setHorizontalGroup(
                sourceFilesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(sourceFilesPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(sourceFilesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(fileListScrollPane)
                                .addGroup(sourceFilesPanelLayout.createSequentialGroup()
                                        .addGroup(sourceFilesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(chooseFilesRadio)
                                                .addComponent(allFilesRadio))
                                        .addGap(0, 0, Short.MAX_VALUE)))
                        .addContainerGap()));
        sourceFilesPanelLayout.setVerticalGroup(
                sourceFilesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, sourceFilesPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(allFilesRadio)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(chooseFilesRadio)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(fileListScrollPane, GroupLayout.DEFAULT_SIZE, 63, Short.MAX_VALUE)
                        .addContainerGap()));

        cleanseRulesCheckBox.setText("Remove rule descriptions in output");
        cleanseRulesCheckBox.setToolTipText("<html>Removes rule descriptions from catalogue files in the resulting repository.<br/>This can be useful for making your repository safer to share on the internet.<br/><strong>Your original source files will not be modified.</strong></html>");

        // Passed to the in-place and separate-files builds only.
        oldExtensionsCheckBox.setText("Use old style file extensions (.cat.zip / .gst.zip)");

        GroupLayout contentLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(contentLayout);
        contentLayout.setHorizontalGroup(
                contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(contentLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(separator, GroupLayout.Alignment.TRAILING)
                                .addComponent(inputPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(outputPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(GroupLayout.Alignment.TRAILING, contentLayout.createSequentialGroup()
                                        .addComponent(statusLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(doneButton, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE))
                                .addGroup(contentLayout.createSequentialGroup()
                                        .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                .addComponent(repoUrlLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(repoNameLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(repoNameField)
                                                .addComponent(repoUrlField)
                                                .addComponent(repoUrlHintLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                .addComponent(sourceFilesPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(contentLayout.createSequentialGroup()
                                        .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(oldExtensionsCheckBox)
                                                .addComponent(cleanseRulesCheckBox))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(createButton, GroupLayout.PREFERRED_SIZE, 223, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap()));
        contentLayout.setVerticalGroup(
                contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(contentLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(repoNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(repoNameLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(repoUrlLabel)
                                .addComponent(repoUrlField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(4, 4, 4)
                        .addComponent(repoUrlHintLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(inputPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(sourceFilesPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(outputPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addGroup(contentLayout.createSequentialGroup()
                                        .addComponent(cleanseRulesCheckBox)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(oldExtensionsCheckBox))
                                .addComponent(createButton, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(GroupLayout.Alignment.TRAILING, contentLayout.createSequentialGroup()
                                        .addComponent(separator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(doneButton))
                                .addComponent(statusLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap()));

        // Sets the initial size, which the constructor may replace with stored bounds.
        pack();
    }//GEN-END:initComponents

    /**
     * Directory mode is set again because onBrowseTarget may have switched the shared chooser to
     * files only.
     */
    private void onBrowseSource(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onBrowseSource

        browsingSource = true;
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        browseDialog.setTitle("Browse for folder...");
        browseDialog.setLocationRelativeTo(this);
        browseDialog.setVisible(true);

    }//GEN-LAST:event_onBrowseSource

    /**
     * In-place output is not allowed with this input, so if it is selected the output switches to
     * separate files and the target widgets are re-enabled. The list is then reloaded from the
     * data directory.
     */
    private void onFromDataFiles(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onFromDataFiles

        chooseFolderLabel.setEnabled(false);
        sourceField.setEnabled(false);
        browseSourceButton.setEnabled(false);

        inPlaceRadio.setEnabled(false);
        if (inPlaceRadio.isSelected()) {
            separateFilesRadio.setSelected(true);
            onSeparateFilesSelected(null);
            targetLabel.setEnabled(true);
            targetField.setEnabled(true);
            browseTargetButton.setEnabled(true);
        }

        reloadFileList();

    }//GEN-LAST:event_onFromDataFiles

    /**
     * Enables the source widgets and the in-place option, then reloads the list from whatever path
     * the source field holds.
     */
    private void onFromFolder(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onFromFolder

        chooseFolderLabel.setEnabled(true);
        sourceField.setEnabled(true);
        browseSourceButton.setEnabled(true);

        inPlaceRadio.setEnabled(true);

        reloadFileList();

    }//GEN-LAST:event_onFromFolder

    private void onCreate(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onCreate

        progressDialogTask();

    }//GEN-LAST:event_onCreate

    /**
     * createRepository runs inside the SwingWorker's doInBackground. Any exception is shown in an
     * ErrorDialog owned by the progress dialog, and the progress dialog is hidden whether creation
     * succeeded or failed. dispose runs once setVisible(true) returns.
     */
    private void progressDialogTask() {

        final ProgressDialog dialog = new ProgressDialog(this, "Creating Repository...");
        dialog.setWorker(new javax.swing.SwingWorker() {

            protected Void runCreate() throws Exception {

                try {
                    createRepository();
                } catch (Exception ex) {
                    new ErrorDialog(dialog, ex).setVisible(true);
                }

                dialog.setVisible(false);
                return null;

            }

            @Override
            protected Object doInBackground() throws Exception {

                return runCreate();

            }
        });
        dialog.setVisible(true);
        dialog.dispose();

    }

    /**
     * The chooser mode follows the output type: a folder for separate files, a file name for a
     * single file. In-place output disables this button; if neither branch runs, the chooser keeps
     * its previous mode and title.
     */
    private void onBrowseTarget(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onBrowseTarget

        browsingSource = false;

        if (separateFilesRadio.isSelected()) {
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            browseDialog.setTitle("Browse for folder...");
        } else if (singleFileRadio.isSelected()) {
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            browseDialog.setTitle("Choose a filename...");
        }

        browseDialog.setLocationRelativeTo(this);
        browseDialog.setVisible(true);

    }//GEN-LAST:event_onBrowseTarget

    /**
     * Both file outputs re-enable choose-files, which in-place output disables.
     */
    private void onSingleFileSelected(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onSingleFileSelected

        targetLabel.setEnabled(true);
        targetField.setEnabled(true);
        browseTargetButton.setEnabled(true);
        chooseFilesRadio.setEnabled(true);

    }//GEN-LAST:event_onSingleFileSelected

    /**
     * In place always uses all files, so the source-files choice is switched to all files and
     * choose-files is disabled. The target field is not used.
     */
    private void onInPlaceSelected(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onInPlaceSelected

        targetLabel.setEnabled(false);
        targetField.setEnabled(false);
        browseTargetButton.setEnabled(false);
        
        allFilesRadio.setSelected(true);
        onUseAllFiles(null);
        chooseFilesRadio.setEnabled(false);

    }//GEN-LAST:event_onInPlaceSelected

    private void onSeparateFilesSelected(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onSeparateFilesSelected

        targetLabel.setEnabled(true);
        targetField.setEnabled(true);
        browseTargetButton.setEnabled(true);
        chooseFilesRadio.setEnabled(true);

    }//GEN-LAST:event_onSeparateFilesSelected

    /**
     * Saving also closes the dialog or ends the process, depending on exitOnClose.
     */
    private void onDone(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onDone

        saveSettings();

    }//GEN-LAST:event_onDone

    /**
     * Called by the chooser for both approve and cancel. The browse dialog is hidden in either
     * case, and only an approval updates a field. A new source folder reloads the list; a new
     * target leaves it as it is.
     */
    private void onFileChosen(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onFileChosen

        browseDialog.setVisible(false);

        if (!evt.getActionCommand().equals(JFileChooser.APPROVE_SELECTION)) {
            return;
        }

        File selectedFile = fileChooser.getSelectedFile();

        if (browsingSource) {
            sourceField.setText(selectedFile.getPath());
            reloadFileList();
        } else {
            targetField.setText(selectedFile.getPath());
        }

    }//GEN-LAST:event_onFileChosen

    /**
     * Also runs after the dispose inside saveSettings, where the settingsSaved guard turns it into
     * a no-op.
     */
    private void onWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_onWindowClosed

        saveSettings();

    }//GEN-LAST:event_onWindowClosed

    /**
     * Disables the list and greys its background. The selection is kept but ignored, since
     * createRepository collects all files in this mode.
     */
    private void onUseAllFiles(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onUseAllFiles
        
        fileList.setEnabled(false);
        fileList.setBackground(UIManager.getColor("ComboBox.disabledBackground"));
        fileList.repaint();
        
    }//GEN-LAST:event_onUseAllFiles

    /**
     * Enables the list for picking; createRepository then uses only the highlighted rows.
     */
    private void onChooseFiles(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onChooseFiles
        
        fileList.setEnabled(true);
        fileList.setBackground(UIManager.getColor("List.background"));
        fileList.repaint();
        
    }//GEN-LAST:event_onChooseFiles
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup sourceFilesGroup;
    private ButtonGroup inputTypeGroup;
    private ButtonGroup outputTypeGroup;
    private JButton browseSourceButton;
    private JButton browseTargetButton;
    private JButton doneButton;
    private JButton createButton;
    private JCheckBox cleanseRulesCheckBox;
    private JCheckBox oldExtensionsCheckBox;
    /**
     * Hosts fileChooser and is shared by source and target browsing, with browsingSource telling
     * the two apart.
     */
    private JDialog browseDialog;
    private JFileChooser fileChooser;
    private JLabel repoNameLabel;
    private JLabel repoUrlHintLabel;
    private JLabel repoUrlLabel;
    private JPanel inputPanel;
    private JPanel outputPanel;
    private JPanel sourceFilesPanel;
    private JScrollPane fileListScrollPane;
    private JSeparator separator;
    private JLabel statusLabel;
    private JLabel chooseFolderLabel;
    private JLabel targetLabel;
    /**
     * Raw JList whose elements are File objects set by reloadFileList; the renderer and
     * createRepository cast them back to File.
     */
    private JList fileList;
    private JRadioButton allFilesRadio;
    private JRadioButton chooseFilesRadio;
    private JRadioButton fromDataFilesRadio;
    private JRadioButton fromFolderRadio;
    private JRadioButton inPlaceRadio;
    private JRadioButton separateFilesRadio;
    private JRadioButton singleFileRadio;
    private JTextField repoNameField;
    private JTextField sourceField;
    private JTextField targetField;
    private JTextField repoUrlField;
    // End of variables declaration//GEN-END:variables
}
