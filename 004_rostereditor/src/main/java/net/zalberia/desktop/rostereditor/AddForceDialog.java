package net.zalberia.desktop.rostereditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;

import net.zalberia.core.io.CatalogueFinder;
import net.zalberia.core.io.DataFiles;
import net.zalberia.desktop.app.AppUtils;
import net.zalberia.desktop.app.ModelCellRenderer;
import net.zalberia.desktop.resources.Resources;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.engine.util.StringUtils;
import net.zalberia.model.catalogue.Catalogue;
import net.zalberia.model.gamesystem.ForceType;
import net.zalberia.model.gamesystem.GameSystem;
import net.zalberia.model.roster.Force;

/**
 * Modal dialog that picks one catalogue of a game system and one force type, and builds a new
 * roster force from them. A top-level force may use the game system's top-level force types; a
 * nested force may use the child types of its parent force's type. Both results stay null when
 * the dialog is cancelled or closed.
 */
public class AddForceDialog extends JDialog {

	private GameSystem gameSystem;
	private Force parentForce;

	// Results, set only by OK
	private Catalogue catalogue;
	private Force force;

	private JLabel catalogueLabel;
	private JComboBox catalogueCombo;
	private JLabel forceTypeLabel;
	private JComboBox forceTypeCombo;
	private JSeparator separator;
	private JButton okButton;
	private JButton cancelButton;

	/**
	 * @param owner the new roster dialog that asks for the force
	 * @param gameSystem the game system whose catalogues and force types are offered
	 * @param parentForce the force the new force is nested in, or null for a top-level force
	 */
	public AddForceDialog(NewRosterDialog owner, GameSystem gameSystem, Force parentForce) {
		// Modal, so the owner's setVisible(true) call blocks until a choice is made.
		super(owner, true);
		this.gameSystem = gameSystem;
		this.parentForce = parentForce;
		initComponents();
		setLocationRelativeTo(owner);

		forceTypeCombo.setModel(new DefaultComboBoxModel(getForceTypes().toArray()));
		catalogueCombo.setModel(new DefaultComboBoxModel(loadCatalogues().toArray()));
		// OK needs both choices, so it stays disabled when either list is empty.
		okButton.setEnabled(catalogueCombo.getItemCount() > 0 && forceTypeCombo.getItemCount() > 0);
	}

	/**
	 * @return the chosen catalogue, or null if the dialog was cancelled
	 */
	public Catalogue getCatalogue() {
		return catalogue;
	}

	/**
	 * @return the new force, or null if the dialog was cancelled
	 */
	public Force getForce() {
		return force;
	}

	/**
	 * Loads the headers of the catalogue files in the game system's folder. A failure is shown to
	 * the user and leaves the list empty.
	 */
	private List<Catalogue> loadCatalogues() {
		List<Catalogue> catalogues = new ArrayList<Catalogue>();
		try {
			File gameSystemDirectory = DataFiles.getGameSystemDirectory(AppUtils.getDataDirectory(), gameSystem.getId(), true);
			for (File file : CatalogueFinder.findFiles(gameSystemDirectory)) {
				catalogues.add(CatalogueFinder.loadCatalogue(file, true));
			}
		}
		catch (Exception e) {
			RosterEditorFrame.showError(e);
		}
		return catalogues;
	}

	/**
	 * The top-level force types for a top-level force, else the child types of the parent force's
	 * type (none when that type is unknown).
	 */
	private List<ForceType> getForceTypes() {
		if (parentForce == null) {
			return gameSystem.getForceTypes();
		}
		for (ForceType forceType : DataRepository.getGameData().getForceTypes(gameSystem)) {
			if (forceType.getId().equals(parentForce.getForceTypeId())) {
				return forceType.getForceTypes();
			}
		}
		return new ArrayList<ForceType>();
	}

	private void initComponents() {
		catalogueLabel = new JLabel();
		catalogueCombo = new JComboBox();
		forceTypeLabel = new JLabel();
		forceTypeCombo = new JComboBox();
		separator = new JSeparator();
		okButton = new JButton();
		cancelButton = new JButton();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Add Force");

		catalogueLabel.setText("Catalogue:");
		catalogueCombo.setRenderer(new ModelCellRenderer());
		forceTypeLabel.setText("Force Type:");
		forceTypeCombo.setRenderer(new ModelCellRenderer());

		okButton.setIcon(Resources.tickIcon);
		okButton.setText("OK");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onOk(evt);
			}
		});
		cancelButton.setIcon(Resources.crossIcon);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onCancel(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
							.addComponent(catalogueLabel)
							.addComponent(forceTypeLabel))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(catalogueCombo, 0, 300, Short.MAX_VALUE)
							.addComponent(forceTypeCombo, 0, 300, Short.MAX_VALUE)))
					.addComponent(separator)
					.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addGap(0, 0, Short.MAX_VALUE)
						.addComponent(okButton)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(cancelButton)))
				.addContainerGap()));
		layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, okButton, cancelButton);
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(catalogueLabel)
					.addComponent(catalogueCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(forceTypeLabel)
					.addComponent(forceTypeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(separator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(okButton)
					.addComponent(cancelButton))
				.addContainerGap()));
		pack();
	}

	/**
	 * Builds the new force from the chosen catalogue and force type. Its child force list starts
	 * empty.
	 */
	private void onOk(ActionEvent evt) {
		Catalogue chosenCatalogue = (Catalogue)catalogueCombo.getSelectedItem();
		ForceType forceType = (ForceType)forceTypeCombo.getSelectedItem();
		if (chosenCatalogue == null || forceType == null) {
			return;
		}
		Force newForce = new Force();
		newForce.setId(StringUtils.generateId());
		newForce.setCatalogueId(chosenCatalogue.getId());
		newForce.setCatalogueName(chosenCatalogue.getName());
		newForce.setCatalogueRevision(chosenCatalogue.getRevision());
		newForce.setForceTypeId(forceType.getId());
		newForce.setForceTypeName(forceType.getName());
		this.catalogue = chosenCatalogue;
		this.force = newForce;
		setVisible(false);
	}

	private void onCancel(ActionEvent evt) {
		this.catalogue = null;
		this.force = null;
		setVisible(false);
	}
}
