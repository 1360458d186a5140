/*
 * Shows a game system's descriptive fields in a form and writes each edit straight back into the
 * GameSystem passed to the constructor, marking the editor frame unsaved. The constructor builds
 * the widgets through initComponents, fills them from the model, and then registers the panel as
 * key listener on the six text fields. keyReleased copies the whole text of the field that changed
 * into the matching setter. The revision spinner and the Generate Id button reach the model
 * through their own handlers instead of key events. Focus given to the panel itself is passed on
 * to the name field with its text selected.
 */
package net.zalberia.desktop.gamesystemeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.zalberia.engine.util.StringUtils;
import net.zalberia.model.gamesystem.GameSystem;

public class GameSystemInfoPanel extends JPanel implements KeyListener {
    /**
     * Edited in place: the setters are called on this same reference, so changes show up in the
     * caller's object at once, with no separate commit step.
     */
    private GameSystem gameSystem;

    public GameSystemInfoPanel(GameSystem gameSystem) {
        // Must run first, because every component field is null until initComponents assigns it,
        // and the setText calls below would otherwise fail.
        initComponents();

        // This is assigned before the spinner is filled. Setting a revision other than the model's
        // initial 0 fires onRevisionChanged, which dereferences gameSystem. That call also marks
        // the editor unsaved, so the saved state from before the panel is put back.
        this.gameSystem = gameSystem;
        boolean saved = GameSystemEditorFrame.getInstance().isSaved();

        // Setup the ui...
        nameField.setText(gameSystem.getName());
        idField.setText(gameSystem.getId());
        // SpinnerNumberModel fires a change event only when the new value differs from the current
        // one, so a revision of 0 triggers no onRevisionChanged call and the restore below just
        // writes back the same flag.
        revisionSpinner.setValue(gameSystem.getRevision());
        GameSystemEditorFrame.getInstance().setSaved(saved);
        // These setText calls need no save-state guard: programmatic text changes raise no key
        // events, so keyReleased does not run for them.
        contactField.setText(gameSystem.getAuthorContact());
        authorNameField.setText(gameSystem.getAuthorName());
        websiteField.setText(gameSystem.getAuthorUrl());
        booksField.setText(gameSystem.getBooks());

        // Add listeners for modification...
        nameField.addKeyListener(this);
        idField.addKeyListener(this);
        contactField.addKeyListener(this);
        authorNameField.addKeyListener(this);
        websiteField.addKeyListener(this);
        booksField.addKeyListener(this);
    }

    /**
     * Empty because KeyListener requires it; the model is updated on release instead, when the
     * field's text already includes the keystroke.
     */
    public void keyTyped(KeyEvent event) {

    }

    public void keyPressed(KeyEvent event) {

    }

    /**
     * Picks the field by comparing the event source by identity and copies its full text, so the
     * model tracks that field after each released key; the save flag is cleared on every release,
     * including keys such as arrows or Shift that change no text.
     */
    public void keyReleased(KeyEvent event) {
        Object source = event.getSource();

        if (source == nameField) {
            gameSystem.setName(nameField.getText());
        } else if (source == idField) {
            gameSystem.setId(idField.getText());
        } else if (source == contactField) {
            gameSystem.setAuthorContact(contactField.getText());
        } else if (source == authorNameField) {
            gameSystem.setAuthorName(authorNameField.getText());
        } else if (source == websiteField) {
            // The model receives the normalized URL while the field keeps the raw typed text, so
            // normalization runs again on each release against what the user typed.
            gameSystem.setAuthorUrl(StringUtils.normalizeUrl(websiteField.getText()));
        } else if (source == booksField) {
            gameSystem.setBooks(booksField.getText());
        }

        GameSystemEditorFrame.getInstance().setSaved(false);
    }

    /**
     * Creates every widget, wires its handler and lays out the form: the id row with Generate Id
     * beneath it, then name, revision and books, then the titled author panel.
     */
    private void initComponents() {
        nameLabel = new JLabel();
        nameField = new JTextField();
        generateIdButton = new JButton();
        idField = new JTextField();
        idLabel = new JLabel();
        revisionSpinner = new JSpinner();
        revisionLabel = new JLabel();
        authorPanel = new JPanel();
        websiteLabel = new JLabel();
        contactLabel = new JLabel();
        websiteField = new JTextField();
        authorNameField = new JTextField();
        authorNameLabel = new JLabel();
        contactField = new JTextField();
        hintLabel = new JLabel();
        booksLabel = new JLabel();
        booksField = new JTextField();

        // Focus landing on the panel itself, rather than on one of its fields, is forwarded to the
        // name field by onFocusGained.
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent event) {
                onFocusGained(event);
            }
        });

        nameLabel.setText("Name:");

        generateIdButton.setText("Generate Id");
        generateIdButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                onGenerateId(event);
            }
        });

        idLabel.setText("Unique Id:");

        // Starts at 0 with minimum 0, no maximum and step 1, so the arrows cannot take the
        // revision below 0; the model holds Integer values, which the cast in onRevisionChanged
        // relies on.
        revisionSpinner.setModel(new SpinnerNumberModel(0, 0, null, 1));
        revisionSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                onRevisionChanged(event);
            }
        });

        revisionLabel.setText("Revision:");

        authorPanel.setBorder(BorderFactory.createTitledBorder("Author details (Optional)"));

        websiteLabel.setText("Website:");

        contactLabel.setText("Contact:");

        authorNameLabel.setText("Name:");

        hintLabel.setText("(e.g. Email, Twitter...)");

        GroupLayout authorPanelLayout = new GroupLayout(authorPanel);

        authorPanel.setLayout(authorPanelLayout);
        // Labels share one column beside a column of fields; the hint label sits on its own row,
        // pushed to the right edge by a gap that can shrink to 0, prefers 235 and grows without
        // limit.
        authorPanelLayout.setHorizontalGroup(
            authorPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(authorPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(authorPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(authorPanelLayout.createSequentialGroup()
                            .addGroup(authorPanelLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(contactLabel)
                                .addComponent(authorNameLabel, Alignment.TRAILING)
                                .addComponent(websiteLabel, Alignment.TRAILING))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(authorPanelLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(authorNameField)
                                .addComponent(contactField)
                                .addComponent(websiteField)))
                        .addGroup(Alignment.TRAILING, authorPanelLayout.createSequentialGroup()
                            .addGap(0,235, Short.MAX_VALUE)
                            .addComponent(hintLabel)))
                    .addContainerGap())
        );
        // Rows run name, contact, the hint under the contact field, then website, and each field
        // keeps its preferred height.
        authorPanelLayout.setVerticalGroup(
            authorPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(authorPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(authorPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(authorNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(authorNameLabel))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(authorPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(contactField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(contactLabel))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(hintLabel)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(authorPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(websiteField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(websiteLabel))
                    .addContainerGap())
        );

        booksLabel.setText("Book(s):");

        GroupLayout layout = new GroupLayout(this);

        setLayout(layout);
        // Fields stretch to the panel width, except the revision spinner, fixed at 100 wide and
        // followed by a gap preferring 221 that takes up the extra width; Generate Id is
        // right-aligned by a leading gap that grows without limit.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                            .addGap(0, 0, Short.MAX_VALUE)
                            .addComponent(generateIdButton))
                        .addComponent(authorPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                                .addComponent(revisionLabel)
                                .addComponent(nameLabel)
                                .addComponent(idLabel)
                                .addComponent(booksLabel))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(booksField)
                                .addComponent(nameField)
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(revisionSpinner, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                    .addGap(0, 221, Short.MAX_VALUE))
                                .addComponent(idField))))
                    .addContainerGap())
        );
        // The closing container gap grows without bound, so extra height collects below the author
        // panel instead of spreading the rows apart.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(idLabel)
                        .addComponent(idField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(generateIdButton)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(nameLabel))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(revisionSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(revisionLabel))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(booksLabel)
                        .addComponent(booksField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(authorPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Writes a fresh id into the model and then reads it back into the field, so the field shows
     * exactly what the model stored; the flag is cleared here because setText raises no key event.
     */
    private void onGenerateId(ActionEvent event) {
        gameSystem.setId(StringUtils.generateId());

        idField.setText(gameSystem.getId());

        GameSystemEditorFrame.getInstance().setSaved(false);
    }

    private void onRevisionChanged(ChangeEvent event) {
        // Runs for every spinner change, including the one made while the constructor fills the
        // spinner.
        gameSystem.setRevision((Integer)revisionSpinner.getValue());

        GameSystemEditorFrame.getInstance().setSaved(false);
    }

    /**
     * Selecting the whole name first means the next keystroke replaces it instead of appending to
     * it.
     */
    private void onFocusGained(FocusEvent event) {
        nameField.selectAll();
        nameField.requestFocusInWindow();
    }

    /**
     * Component fields are assigned only in initComponents.
     */
    private JPanel authorPanel;
    private JLabel authorNameLabel;
    private JTextField authorNameField;
    private JButton generateIdButton;
    private JLabel hintLabel;
    private JTextField contactField;
    private JLabel contactLabel;
    private JTextField websiteField;
    private JLabel websiteLabel;
    private JLabel idLabel;
    private JTextField idField;
    private JLabel nameLabel;
    private JTextField nameField;
    private JSpinner revisionSpinner;
    private JLabel revisionLabel;
    private JLabel booksLabel;
    private JTextField booksField;
}
