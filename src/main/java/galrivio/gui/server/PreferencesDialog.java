/*
 * Builds a window that edits the server preferences and writes them back only when OK is pressed.
 * The constructor calls initComponents once, which lays out three sections under labeled
 * separators and wires the handlers. Each call to show copies the current ServerPreferences values
 * into the widgets before the window appears, so edits dropped by Cancel do not reappear. OK runs
 * updateServerPreferences, which stores every widget's value under the same keys that show reads,
 * and then disposes the frame. Cancel disposes the frame without writing anything.
 */
package galrivio.gui.server;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import galrivio.model.ServerPreferences;
import galrivio.resources.messages.Messages;

/**
 * <p>Implements a dialog box to edit GalriVio server preferences.</p>
 */
public class PreferencesDialog extends JFrame
{
    // define GUI components ---------------------------------------------------

    private JCheckBox multiConnectionCheckBox = new JCheckBox();
    private JCheckBox questionRatingCheckBox = new JCheckBox();
    private JCheckBox loadFieldsCheckBox = new JCheckBox();
    private JComboBox languageComboBox = new JComboBox();
    /**
     * The model allows 0 to 30 in steps of 1 and starts at 0. A value of 0 goes with the
     * auto-backup check box being unchecked: show ticks the box only when the stored interval is
     * above 0, and unticking the box writes 0 back into the spinner.
     */
    private JSpinner  backupIntervalSpinner =
        new JSpinner(new SpinnerNumberModel(0, 0, 30, 1));

    private JCheckBox backupIntervalCheckBox = new JCheckBox();

    private JTextField backupDirField = new JTextField();
    private JButton    backupDirButton = new JButton();
    /**
     * The field has no text yet when this runs. The real start directory is set from the field
     * each time the choose button is clicked.
     */
    private JFileChooser backupDirChooser = new JFileChooser(backupDirField.getText());

    private JCheckBox sessionBackupOnExitCheckBox = new JCheckBox();
    private JCheckBox sessionRestoreOnStartupCheckBox = new JCheckBox();


    // define component wrappers -----------------------------------------------

    class LocaleWrapper
    {
        /**
         * updateServerPreferences reads this field to store the language and country codes
         * separately.
         */
        public Locale locale;

        public LocaleWrapper(Locale locale)
        {
            // Rejecting null here lets toString, hashCode and equals dereference the locale
            // without checks.
            if (locale == null) throw new NullPointerException();
            this.locale = locale;
        }

        public String toString()
        {
            // Names the locale in its own language, so each entry is readable to a speaker of that
            // language whatever the current default locale is.
            return this.locale.getDisplayName(this.locale);
        }

        public int hashCode()
        {
            return this.locale.hashCode();
        }

        public boolean equals(Object o)
        {
             // Equality follows the wrapped Locale. This lets show select an entry by building a
             // fresh wrapper from the stored language and country. JComboBox matches items with
             // equals, and when nothing matches the selection stays as it was.
             return ((o instanceof LocaleWrapper) ?
                this.locale.equals(((LocaleWrapper)o).locale) : false);
        }
    }


    // create a comparator that compares two locales by their display names

    class LocaleComparator implements Comparator
    {
        private final Collator collator;

        public LocaleComparator()
        {
            // create a collator instance in the default locale

            this.collator = Collator.getInstance();
        }

        public int compare(Object o1, Object o2)
        {
            if (o1 instanceof Locale && o2 instanceof Locale)
            {
                // Sorts by getDisplayName() in the default locale, not by the self-named text that
                // LocaleWrapper shows. The list order can therefore differ from alphabetical order
                // of the visible entries. In a TreeSet, two locales whose names collate as equal
                // count as duplicates, and only the first one is kept.
                return this.collator.compare(((Locale)o1).getDisplayName(),
                                             ((Locale)o2).getDisplayName());
            }

            return 1;
        }
    }


    // Constructors ------------------------------------------------------------

    /**
     * <p>Constructs the preferences dialog box.</p>
     */
    public PreferencesDialog()
    {
        // Exceptions thrown while building or packing are printed and not passed to the caller.
        try
        {
            this.initComponents();
            this.pack();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    // private components specifications ---------------------------------------

    /**
     * <p>Initializes the components of the window and specifies event handlers.</p>
     */
    public void initComponents()
    {
        // Called only from the constructor. Calling it again would add a second set of rows and
        // listeners to widgets that already have them.
        this.setTitle(Messages.getString("preferences"));

        JPanel contentPane = new JPanel(new GridBagLayout());
        this.setContentPane(contentPane);
        this.setResizable(false);

        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 20, 14, 20));

        // set up remaining components

        GridBagConstraints labelConstraint = new GridBagConstraints(0,
            GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, 
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
            new Insets(6, 20, 6, 0), 0, 0);

        // Cloning keeps column 0 and the RELATIVE row, so each add goes into the next row down and
        // the order of the add calls sets the order on screen. Separators then differ only by
        // filling horizontally and having larger top spacing.
        GridBagConstraints separatorConstraint =
            (GridBagConstraints)labelConstraint.clone();
            separatorConstraint.fill = GridBagConstraints.HORIZONTAL;
            separatorConstraint.insets = new Insets(12, 0, 6, 0);

        // set up "client connections" section

        this.multiConnectionCheckBox.setText(new StringBuffer()
            .append("<html>")
            .append(Messages.getString("PreferencesDialog.allowMultipleConnectionsFromIP"))
            .append("</html>").toString());
            // The HTML wrapper lets the long label wrap. Putting the text at the top keeps the box
            // aligned with the first line.
            this.multiConnectionCheckBox.setVerticalTextPosition(SwingConstants.TOP);

        this.questionRatingCheckBox.setText(Messages.getString("PreferencesDialog.enableQuestionRating"));

        this.loadFieldsCheckBox.setText(new StringBuffer()
            .append("<html>")
            .append(Messages.getString("PreferencesDialog.showArtificalNetworkLoadFieldsLine1"))
            .append("<br>")
            .append(Messages.getString("PreferencesDialog.showArtificalNetworkLoadFieldsLine2"))
            .append("</html>").toString());
            this.loadFieldsCheckBox.setVerticalTextPosition(SwingConstants.TOP);

        // set up "user interface" section

        SortedSet localeSet = new TreeSet(new LocaleComparator());
        // The TreeSet both sorts the locales and drops any that the comparator ranks equal.
        localeSet.addAll(Messages.getAvailableLocales());
        Iterator iter = localeSet.iterator();

        while (iter.hasNext())
        {
            // Items are added in the set's sorted order, so the combo box lists languages by
            // display name.
            this.languageComboBox.addItem(new LocaleWrapper((Locale)iter.next()));
        }

        Box languageBox = Box.createHorizontalBox();
            languageBox.add(new JLabel(new StringBuffer()
                .append("<html>")
                .append(Messages.getString("PreferencesDialog.languageToUse"))
                .append("</html>").toString()));
            languageBox.add(Box.createHorizontalStrut(8));
            languageBox.add(this.languageComboBox);

        // set up "automatic backup" section -----------------------------------

        this.backupIntervalCheckBox.setText(Messages.getString("PreferencesDialog.autoBackupQuestions"));
        // Ticking the box always resets the spinner to 2 and enables it, whatever value it held
        // before. Unticking disables it and sets it to 0, so a saved interval of 0 means no
        // automatic backup.
        this.backupIntervalCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                if (PreferencesDialog.this.backupIntervalCheckBox.isSelected())
                {
                    PreferencesDialog.this.backupIntervalSpinner.setValue(new Integer(2));
                    PreferencesDialog.this.backupIntervalSpinner.setEnabled(true);
                }
                else
                {
                    PreferencesDialog.this.backupIntervalSpinner.setEnabled(false);
                    PreferencesDialog.this.backupIntervalSpinner.setValue(new Integer(0));
                }
            }
        });

        JLabel intervalLabel = new JLabel(new StringBuffer().append(
            Messages.getString("PreferencesDialog.backupInterval")).append(":").toString());

        // Capping the maximum size at the preferred size stops BoxLayout from stretching the
        // spinner across the row. The trailing glue takes up the extra space instead.
        this.backupIntervalSpinner.setMaximumSize(
            this.backupIntervalSpinner.getPreferredSize());

        JLabel minutesLabel = new JLabel(Messages.getString("PreferencesDialog.minutes"));

        Box intervalBox = Box.createHorizontalBox();
            intervalBox.add(intervalLabel);
            intervalBox.add(Box.createHorizontalStrut(4));
            intervalBox.add(this.backupIntervalSpinner);
            intervalBox.add(Box.createHorizontalStrut(2));
            intervalBox.add(minutesLabel);
            intervalBox.add(Box.createHorizontalGlue());

        Box dirBox = Box.createHorizontalBox();
            dirBox.add(new JLabel(new StringBuffer().append(
                Messages.getString("PreferencesDialog.backupDirectory")).append(":").toString()));
            dirBox.add(Box.createHorizontalStrut(4));
            // The field is read-only, so the only way to change the directory is the chooser
            // opened by the button next to it.
            this.backupDirField.setEditable(false);
            this.backupDirField.setColumns(25);
            dirBox.add(this.backupDirField);

        this.backupDirButton.setText(Messages.getString("PreferencesDialog.choose"));

        this.backupDirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        this.backupDirChooser.setDialogTitle(Messages.getString("PreferencesDialog.chooseBackupFolder"));
        this.backupDirChooser.setApproveButtonText(Messages.getString("PreferencesDialog.choose"));

        this.backupDirButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Opens the chooser at the path currently shown, so browsing starts from the saved
                // backup directory.
                PreferencesDialog.this.backupDirChooser.setCurrentDirectory(
                    new File(PreferencesDialog.this.backupDirField.getText()));

                if (PreferencesDialog.this.backupDirChooser.showOpenDialog(
                    PreferencesDialog.this) == JFileChooser.APPROVE_OPTION)
                {
                    PreferencesDialog.this.backupDirField.setText(
                        PreferencesDialog.this.backupDirChooser.getSelectedFile().toString());
                    // Moving the caret near the end scrolls the narrow field so the tail of a long
                    // path stays visible.
                    PreferencesDialog.this.backupDirField.setCaretPosition(
                        PreferencesDialog.this.backupDirField.getText().length() - 1);
                }
            }
        });
        dirBox.add(this.backupDirButton);

        this.sessionBackupOnExitCheckBox.setText(Messages.getString("PreferencesDialog.backupOnExit"));
        this.sessionRestoreOnStartupCheckBox.setText(Messages.getString("PreferencesDialog.restoreAtStartup"));

        // add all components to layout ----------------------------------------

        contentPane.add(this.createLabeledSeparator(Messages.getString("PreferencesDialog.clientConnections")), separatorConstraint);
        contentPane.add(this.multiConnectionCheckBox, labelConstraint);
        contentPane.add(this.questionRatingCheckBox, labelConstraint);
        contentPane.add(this.loadFieldsCheckBox, labelConstraint);
        contentPane.add(this.createLabeledSeparator(Messages.getString("PreferencesDialog.userInterface")), separatorConstraint);
        contentPane.add(languageBox, labelConstraint);
        contentPane.add(this.createLabeledSeparator(Messages.getString("PreferencesDialog.automaticBackup")), separatorConstraint);
        contentPane.add(this.backupIntervalCheckBox, labelConstraint);
        contentPane.add(intervalBox, labelConstraint);
        contentPane.add(dirBox, labelConstraint);
        contentPane.add(this.sessionBackupOnExitCheckBox, labelConstraint);
        contentPane.add(this.sessionRestoreOnStartupCheckBox, labelConstraint);

        // buttons panel

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 0));
        // GridBagLayout keeps its own copy of the constraints for each component added. Changing
        // the shared object now affects only the button panel, which is centered with wider
        // margins, and not the rows added earlier.
        labelConstraint.anchor = GridBagConstraints.CENTER;
        labelConstraint.insets = new Insets(24, 20, 20, 20);
        contentPane.add(buttonPanel, labelConstraint);

        // add cancel button

        JButton cancelButton = new JButton(Messages.getString("cancel"));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Closes without calling updateServerPreferences, so any changes in the widgets
                // are dropped.
                PreferencesDialog.this.dispose();
            }
        });
        buttonPanel.add(cancelButton);

        // add OK button

        JButton okButton = new JButton(Messages.getString("PreferencesDialog.ok"));
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Preferences are written before dispose, while the widgets still hold the user's
                // choices.
                PreferencesDialog.this.updateServerPreferences();
                PreferencesDialog.this.dispose();
            }
        });
        buttonPanel.add(okButton);
    }


    // public methods ----------------------------------------------------------

    /**
     * <p>Overrides the {@link java.awt.Window#show} method to initially adopt server
     * preference settings in the dialog box.</p>
     */
    public void show()
    {
        // update GUI components from server preferences

        this.multiConnectionCheckBox.setSelected(ServerPreferences.getBooleanProperty("allowMultipleConnections"));
        this.questionRatingCheckBox.setSelected(ServerPreferences.getBooleanProperty("enableStudentQuestionRating"));
        this.loadFieldsCheckBox.setSelected(ServerPreferences.getBooleanProperty("showNwLoadFields"));

        // The stored language and country codes are rebuilt into a Locale, and the wrapper's
        // equals picks the matching combo entry.
        this.languageComboBox.setSelectedItem(new LocaleWrapper(new Locale(
            ServerPreferences.getStringProperty("language"),
            ServerPreferences.getStringProperty("country"))));

        // This value sets the spinner, the check box and the spinner's enabled state together, so
        // all three agree when the window opens.
        int backupInterval = ServerPreferences.getIntProperty("sessionBackupInterval");
        this.backupIntervalSpinner.setValue(new Integer(backupInterval));
        // setSelected does not fire the action listener, so the spinner is enabled to match here.
        this.backupIntervalCheckBox.setSelected(backupInterval > 0);
        this.backupIntervalSpinner.setEnabled(backupInterval > 0);

        this.backupDirField.setText(ServerPreferences.getStringProperty("sessionBackupDir"));
        // Places the caret near the end, as the choose button's handler does, so the tail of the
        // path shows.
        this.backupDirField.setCaretPosition(this.backupDirField.getText().length() - 1);

        this.sessionBackupOnExitCheckBox.setSelected(
            ServerPreferences.getBooleanProperty("sessionBackupOnExit"));
        this.sessionRestoreOnStartupCheckBox.setSelected(
            ServerPreferences.getBooleanProperty("sessionRestoreOnStartup"));

        // pass execution to superclass

        super.show();
    }


    // private helper methods --------------------------------------------------

    /**
     * <p>Writes the selected dialog box preferences to server preferences.</p>
     */
    private void updateServerPreferences()
    {
        // Writes every setting whether it changed or not, using the same keys show reads. The
        // spinner value stored below is 0 whenever the backup check box is off, because the check
        // box handler and show keep the two in step.
        ServerPreferences.setProperty("allowMultipleConnections",
            this.multiConnectionCheckBox.isSelected());

        ServerPreferences.setProperty("enableStudentQuestionRating",
            this.questionRatingCheckBox.isSelected());

        ServerPreferences.setProperty("showNwLoadFields",
            this.loadFieldsCheckBox.isSelected());

        // Language and country are stored as two properties and recombined in show when the window
        // next opens.
        ServerPreferences.setProperty("language",
            ((LocaleWrapper)this.languageComboBox.getSelectedItem()).locale.getLanguage());

        ServerPreferences.setProperty("country",
        ((LocaleWrapper)this.languageComboBox.getSelectedItem()).locale.getCountry());

        // The spinner's value is read as a Number and stored as an int within the model's 0 to 30
        // range.
        ServerPreferences.setProperty("sessionBackupInterval",
            ((Number)this.backupIntervalSpinner.getValue()).intValue());

        ServerPreferences.setProperty("sessionBackupDir",
            this.backupDirField.getText());

        ServerPreferences.setProperty("sessionBackupOnExit",
            this.sessionBackupOnExitCheckBox.isSelected());

        ServerPreferences.setProperty("sessionRestoreOnStartup",
            this.sessionRestoreOnStartupCheckBox.isSelected());
    }

    /**
     * <p>Creates a horizontal separator with label string.</p>
     *
     * @param label the label string to use in the separator
     *
     * @return the separator component
     */
    private JComponent createLabeledSeparator(String label)
    {
        // The label column has zero weight and keeps its natural width, while the separator has
        // weightx 1.0 and fills the rest. Because the caller adds this panel with horizontal fill,
        // the rule reaches the dialog's right edge.
        JPanel panel = new JPanel(new GridBagLayout());

        // add label component (first column)

        panel.add(new JLabel(new StringBuffer().append("<html><b>").append(
            label).append("</b></html>").toString()), new GridBagConstraints(
            0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 4), 0, 0));

        // add separator component (second column, rest of horizontal space)

        panel.add(new JSeparator(), new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));

        return panel;
    }
}
