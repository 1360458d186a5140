/*
 * Shows a modal dialog with four tabs of read-only HTML (what's new, getting started, report a
 * problem, about), each read from a classpath resource with placeholder tokens filled in. The
 * constructor builds the components, centres the dialog on the parent, loads the pages and then
 * selects the requested page. Tab index and Page ordinal are used as the same number in both
 * directions: selectPage sets the tab from the ordinal, and the tab change listener turns the
 * index back into a Page. Clicked links go to AppUtils.openUrl, except the manage-data link on the
 * report page, which opens ManageDataDialog instead.
 */
package net.zalberia.desktop.dialogs;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.zalberia.core.io.ResourceUtils;
import net.zalberia.desktop.app.AppUtils;
import net.zalberia.desktop.resources.Resources;
import net.zalberia.engine.util.StringUtils;

public class AboutDialog extends JDialog {
	/**
	 * Holds the page last passed to selectPage, from either the constructor or a tab change, so it
	 * follows the visible tab.
	 */
	private Page currentPage;

	/**
	 * Order matters: components must exist before loadContent fills them and adds listeners, and
	 * selectPage runs last so the tab and title match initPage; a null initPage fails at
	 * page.ordinal().
	 */
	public AboutDialog(JFrame parent, Page initPage) {
		super(parent, true);
		initComponents();
		setLocationRelativeTo(parent);
		loadContent();
		selectPage(initPage);
	}

	/**
	 * Tab indices must equal Page ordinals, so the tabs added in initComponents must keep the
	 * enum's order (What's New 0, Getting Started 1, Report a Problem 2, About 3). Setting a new
	 * index fires the tab listener, which calls back here with the same page; the recursion stops
	 * because selecting the already selected index fires no further event.
	 */
	private void selectPage(Page page) {
		currentPage = page;
		tabbedPane.setSelectedIndex(page.ordinal());
		// Only the title depends on the page; for a constant with no case, the default branch
		// leaves the previous title in place.
		switch (page) {
		case WHATS_NEW:
			setTitle("What's New");
			break;
		case HELP:
			setTitle("Getting Started");
			break;
		case ABOUT:
			setTitle("About ZalbeRia");
			break;
		case REPORT_BUG:
			setTitle("Report a Problem");
			break;
		default:
			break;
		}
	}

	/**
	 * Each of the four sections has its own try block, so a failed read shows an error dialog and
	 * leaves only that pane empty while the rest still load; the link listener is attached whether
	 * or not the read succeeded.
	 */
	private void loadContent() {
		// What's new?
		String whatsNewText;
		try {
			String pageSpec = ResourceUtils.readResource(Resources.whatsNewPagePath);

			// In free builds the extra block is spliced in at the placeholder; otherwise the
			// placeholder is replaced with an empty string so the token never appears.
			// String.replace changes every occurrence.
			if (AppUtils.isFreeVersion()) {
				String freeVersionText = ResourceUtils.readResource(Resources.whatsNewFreePagePath);
				whatsNewText = pageSpec.replace("###FREE_VERSION_PLACEHOLDER###", freeVersionText);
			} else {
				whatsNewText = pageSpec.replace("###FREE_VERSION_PLACEHOLDER###", "");
			}

			whatsNewPane.setText(whatsNewText);
			// Resetting the caret after setText keeps the view at the start of the document.
			whatsNewPane.setCaretPosition(0);
		}
		catch (Exception e) {
			new ErrorDialog(this, e).setVisible(true);
		}
		whatsNewPane.addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only ACTIVATED events (clicks) open a link; hover ENTERED and EXITED events are
				// ignored.
				if (HyperlinkEvent.EventType.ACTIVATED == e.getEventType()) {
					try {
						AppUtils.openUrl(e.getURL().toString());
					}
					catch (Exception ex) {
						new ErrorDialog(AboutDialog.this, ex).setVisible(true);
					}
				}
			}
		});

		// About page.
		try {
			String pageSpec = ResourceUtils.readResource(Resources.aboutPagePath);
			// Fills two tokens, the version string and the data file author list.
			String modifiedSpec = pageSpec.replace("###VERSION###", AppUtils.getVersionString()).replace("###DATA_FILE_AUTHORS###",
					StringUtils.getDataFileAuthors());
			aboutPane.setText(modifiedSpec);
			aboutPane.setCaretPosition(0);
		}
		catch (Exception e) {
			new ErrorDialog(this, e).setVisible(true);
		}
		aboutPane.addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (HyperlinkEvent.EventType.ACTIVATED == e.getEventType()) {
					try {
						AppUtils.openUrl(e.getURL().toString());
					}
					catch (Exception ex) {
						new ErrorDialog(AboutDialog.this, ex).setVisible(true);
					}
				}
			}
		});

		// Getting started.
		try {
			String pageSpec = ResourceUtils.readResource(Resources.gettingStartedPagePath);
			gettingStartedPane.setText(pageSpec);
			gettingStartedPane.setCaretPosition(0);
		}
		catch (Exception e) {
			new ErrorDialog(this, e).setVisible(true);
		}
		gettingStartedPane.addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (HyperlinkEvent.EventType.ACTIVATED == e.getEventType()) {
					try {
						AppUtils.openUrl(e.getURL().toString());
					}
					catch (Exception ex) {
						new ErrorDialog(AboutDialog.this, ex).setVisible(true);
					}
				}
			}
		});

		// Report a bug.
		try {
			String pageSpec = ResourceUtils.readResource(Resources.reportBugPagePath);
			String dataFileAuthors = StringUtils.getDataFileAuthors();
			// An empty author list becomes an italic note so this section never renders blank; the
			// About page gets no such fallback and just drops the token.
			if (dataFileAuthors.length() == 0) {
				dataFileAuthors = "<p class=\"italic\">[No data file author contact details available. Try loading the data file that that you are having a problem with.]</p>";
			}
			String modifiedSpec = pageSpec.replace("###DATA_FILE_AUTHORS###", dataFileAuthors);
			reportBugPane.setText(modifiedSpec);
			reportBugPane.setCaretPosition(0);
		}
		catch (Exception e) {
			new ErrorDialog(this, e).setVisible(true);
		}
		reportBugPane.addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (HyperlinkEvent.EventType.ACTIVATED == e.getEventType()) {
					try {
						// The manage-data address is an in-app marker matched as an exact string;
						// it opens ManageDataDialog owned by this dialog's owner rather than going
						// to the browser. Every other link goes to AppUtils.openUrl.
						if (e.getURL().toString().equals(Resources.manageDataUrl)) {
							new ManageDataDialog(getOwner()).setVisible(true);
						} else {
							AppUtils.openUrl(e.getURL().toString());							
						}
					}
					catch (Exception ex) {
						new ErrorDialog(AboutDialog.this, ex).setVisible(true);
					}
				}
			}
		});
	}

	/**
	 * Constants are declared in tab order because the ordinal doubles as the tab index; reordering
	 * them breaks selectPage and onTabChanged.
	 */
	public static enum Page {
		WHATS_NEW("whatsNew"), HELP("help"), REPORT_BUG("reportBug"), ABOUT("about");

		private String label;

		private Page(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}

		/**
		 * Case-insensitive lookup by label, e.g. "ReportBug" yields REPORT_BUG; empty input or an
		 * unknown label returns null rather than throwing.
		 */
		public static Page fromLabel(String label) {
			// Check for null input.
			if (StringUtils.isEmpty(label)) {
				return null;
			}

			for (Page page : Page.values()) {
				if (page.toString().equalsIgnoreCase(label)) {
					return page;
				}
			}

			return null;
		}

		/**
		 * Builds a new list in declaration order on each call, so callers may change it freely.
		 */
		public static List<String> allLabels() {
			List<String> labels = new ArrayList<String>();
			for (Page page : Page.values()) {
				labels.add(page.toString());
			}
			return labels;
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		doneButton = new JButton();
		separator = new JSeparator();
		tabbedPane = new JTabbedPane();
		whatsNewScroll = new JScrollPane();
		whatsNewPane = new JTextPane();
		gettingStartedPanel = new JPanel();
		searchReposButton = new JButton();
		addRepoButton = new JButton();
		gettingStartedScroll = new JScrollPane();
		gettingStartedPane = new JTextPane();
		onlineHelpButton = new JButton();
		reportBugScroll = new JScrollPane();
		reportBugPane = new JTextPane();
		aboutScroll = new JScrollPane();
		aboutPane = new JTextPane();

		// Closing the window disposes the dialog, the same as pressing Done.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setModal(true);

		doneButton.setIcon(Resources.tickIcon);
		doneButton.setText("Done");
		doneButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onDone(evt);
			}
		});

		tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evt) {
				onTabChanged(evt);
			}
		});

		whatsNewScroll.setBorder(null);

		whatsNewPane.setEditable(false);
		whatsNewPane.setContentType("text/html");
		whatsNewPane.setText("");
		whatsNewScroll.setViewportView(whatsNewPane);

		tabbedPane.addTab("What's New", whatsNewScroll);

		searchReposButton.setIcon(Resources.globeArrowIcon);
		searchReposButton.setText("1) Search for repositories");
		searchReposButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onSearchRepos(evt);
			}
		});

		addRepoButton.setIcon(Resources.addressBookPlusIcon);
		addRepoButton.setText("2) Add a repository");
		addRepoButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onAddRepo(evt);
			}
		});

		gettingStartedScroll.setBorder(null);

		gettingStartedPane.setEditable(false);
		gettingStartedPane.setContentType("text/html");
		// The getting-started text cannot take focus, so keyboard focus stays on the buttons
		// beneath it.
		gettingStartedPane.setFocusCycleRoot(false);
		gettingStartedPane.setFocusable(false);
		gettingStartedPane.setRequestFocusEnabled(false);
		gettingStartedScroll.setViewportView(gettingStartedPane);

		onlineHelpButton.setFont(new Font("Tahoma", Font.BOLD, 14));
		onlineHelpButton.setIcon(Resources.questionIcon);
		onlineHelpButton.setText("Online help");
		onlineHelpButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onOnlineHelp(evt);
			}
		});

		GroupLayout gettingStartedPanelLayout = new GroupLayout(gettingStartedPanel);
		gettingStartedPanel.setLayout(gettingStartedPanelLayout);
		// The help text stretches from a preferred width of 723; the two step buttons keep fixed
		// widths of 250 and 245 with a stretchable gap pushing them to opposite edges, and the
		// online help button spans the full width.
		gettingStartedPanelLayout
				.setHorizontalGroup(gettingStartedPanelLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(gettingStartedScroll, GroupLayout.DEFAULT_SIZE, 723, Short.MAX_VALUE)
						.addGroup(
								GroupLayout.Alignment.TRAILING,
								gettingStartedPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												gettingStartedPanelLayout
														.createParallelGroup(GroupLayout.Alignment.TRAILING)
														.addComponent(onlineHelpButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.addGroup(
																gettingStartedPanelLayout
																		.createSequentialGroup()
																		.addComponent(searchReposButton, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE,
																				Short.MAX_VALUE)
																		.addComponent(addRepoButton, GroupLayout.PREFERRED_SIZE, 245, GroupLayout.PREFERRED_SIZE)))
										.addContainerGap()));
		// Vertically the text takes the spare height (preferred 488), the two step buttons share a
		// baseline row, and the help button is fixed at 43 pixels tall.
		gettingStartedPanelLayout.setVerticalGroup(gettingStartedPanelLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				gettingStartedPanelLayout
						.createSequentialGroup()
						.addComponent(gettingStartedScroll, GroupLayout.DEFAULT_SIZE, 488, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(
								gettingStartedPanelLayout
										.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(searchReposButton)
										.addComponent(addRepoButton))
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(onlineHelpButton, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE).addContainerGap()));

		tabbedPane.addTab("Getting Started", gettingStartedPanel);

		reportBugScroll.setBorder(null);

		reportBugPane.setEditable(false);
		reportBugPane.setContentType("text/html");
		reportBugScroll.setViewportView(reportBugPane);

		tabbedPane.addTab("Report a Problem", reportBugScroll);

		aboutScroll.setBorder(null);

		aboutPane.setEditable(false);
		aboutPane.setContentType("text/html");
		aboutPane.setText("");
		aboutScroll.setViewportView(aboutPane);

		tabbedPane.addTab("About", aboutScroll);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// A zero-minimum gap grows to push the 137-wide Done button to the right edge beneath the
		// tabs.
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						GroupLayout.Alignment.TRAILING,
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
												.addComponent(tabbedPane)
												.addGroup(
														layout.createSequentialGroup()
																.addGap(0, 0, Short.MAX_VALUE)
																.addComponent(doneButton, GroupLayout.PREFERRED_SIZE, 137, GroupLayout.PREFERRED_SIZE))
												.addComponent(separator)).addContainerGap()));
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						GroupLayout.Alignment.TRAILING,
						layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(tabbedPane)
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(separator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(doneButton)
								.addContainerGap()));

		pack();
	}// </editor-fold>//GEN-END:initComponents

	private void onDone(ActionEvent evt) {// GEN-FIRST:event_onDone
		dispose();
	}// GEN-LAST:event_onDone

	private void onOnlineHelp(ActionEvent evt) {// GEN-FIRST:event_onOnlineHelp
		try {
			AppUtils.openUrl("http://www.rosterapp.example/help-gettingstarted-desktop.html");
		}
		catch (Exception e) {
			new ErrorDialog(this, e).setVisible(true);
		}
	}// GEN-LAST:event_onOnlineHelp

	/**
	 * Shows ManageDataDialog first and checks for pending updates only after setVisible returns;
	 * if any are reported the whole process exits with status 0. If the check throws, an error
	 * dialog is shown and this dialog stays open.
	 */
	private void onAddRepo(ActionEvent evt) {// GEN-FIRST:event_onAddRepo
		new ManageDataDialog(this).setVisible(true);
		try {
			if (AppUtils.hasPendingUpdates(this)) {
				System.exit(0);
			}
		}
		catch (Exception e) {
			new ErrorDialog(this, e).setVisible(true);
		}
	}// GEN-LAST:event_onAddRepo

	/**
	 * Passes a web search address to AppUtils.openUrl; any failure is shown in an error dialog.
	 */
	private void onSearchRepos(ActionEvent evt) {// GEN-FIRST:event_onSearchRepos
		try {
			AppUtils.openUrl("https://www.google.com/search?q=zalberia+data+-rosterapp.example");
		}
		catch (Exception e) {
			new ErrorDialog(this, e).setVisible(true);
		}
	}// GEN-LAST:event_onSearchRepos

	/**
	 * Maps the selected index back to its Page, which updates the title and currentPage.
	 */
	private void onTabChanged(ChangeEvent evt) {// GEN-FIRST:event_onTabChanged
		selectPage(Page.values()[tabbedPane.getSelectedIndex()]);
	}// GEN-LAST:event_onTabChanged

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton addRepoButton;
	private JScrollPane aboutScroll;
	private JTextPane aboutPane;
	private JButton doneButton;
	private JPanel gettingStartedPanel;
	private JScrollPane gettingStartedScroll;
	private JTextPane gettingStartedPane;
	private JButton onlineHelpButton;
	private JScrollPane reportBugScroll;
	private JTextPane reportBugPane;
	private JSeparator separator;
	private JButton searchReposButton;
	private JTabbedPane tabbedPane;
	private JScrollPane whatsNewScroll;
	private JTextPane whatsNewPane;
	// End of variables declaration//GEN-END:variables
}
