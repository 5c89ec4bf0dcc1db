package galrivio.gui.server;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import galrivio.model.SentQuestionsTableModel;
import galrivio.qtypes.AnswerPanel;
import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionType;
import galrivio.qtypes.Result;
import galrivio.qtypes.ResultPanel;
import galrivio.qtypes.SentQuestion;
import galrivio.resources.messages.Messages;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartPanel;

/**
 * <p>Implements a GalriVio presentation dialog.</p>
 *
 */
public class PresentationFrame extends JFrame
{
    // private components specifications ---------------------------------------

    private JComboBox  questionComboBox = new JComboBox();
    private JButton    zoomInButton = new JButton();
    private JButton    zoomOutButton = new JButton();
    private JPanel     centerPane = new JPanel();
    private JPanel     leftPane = new JPanel();
    private JPanel     rightPane = new JPanel();

    private ResultPanel  activeResultPanel;
    private AnswerPanel  activeAnswerPanel;

    private SentQuestionsTableModel sentQuestionsModel;
    private QuestionTableModelListener questionsModelListener =
        new QuestionTableModelListener();

    /**
     * GridBagLayout copies the constraints on every add, so this single static instance can be
     * reused for both the left and the right pane.
     */
    private static final GridBagConstraints DEFAULT_CONSTRAINTS =
        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);

    /**
     * Zooming out uses the exact inverse of zooming in, so one step in followed by one step out
     * returns to the same factor, apart from float rounding.
     */
    private static final float ZOOM_IN_FACTOR = 1.2f;
    private static final float ZOOM_OUT_FACTOR = 1.0f / ZOOM_IN_FACTOR;
    private static final float MIN_ZOOM = 1.0f;
    private static final float MAX_ZOOM = 3.0f;


    // cache map of zoomed fonts by name

    private static final Map fontCacheMap =
        Collections.synchronizedMap(new HashMap());

    // current accumulated scale factor for display

    private float scaleFactor;

    private static final Logger guiLog =
        Logger.getLogger("galrivio.gui");


    // Constructors ------------------------------------------------------------

    /**
     * <p>Constructs a presentation frame for the given sent questions table
     * model.</p>
     *
     * @param sentQuestionsModel the sent questions model to use
     */
    public PresentationFrame(SentQuestionsTableModel sentQuestionsModel)
    {
        this();
        // The no-arg constructor builds the UI first, so the combo box exists by the time the
        // model fills it.
        this.setSentQuestionsModel(sentQuestionsModel);
    }

    /**
     * <p>Constructs a presentation frame for which a sent questions model must be
     * initialized before the window can be displayed.</p>
     */
    public PresentationFrame()
    {
        this.initComponents();

        // set default frame size from graphics environment

        Rectangle screenBounds = GraphicsEnvironment.
            getLocalGraphicsEnvironment().getMaximumWindowBounds();
        // The frame starts out covering the usable screen area, excluding taskbars.
        this.setBounds(screenBounds);

        // start three zoom-in steps above the default magnification

        this.setScaleFactor(ZOOM_IN_FACTOR * ZOOM_IN_FACTOR * ZOOM_IN_FACTOR);
    }


    // public methods ----------------------------------------------------------

    /**
     * <p>Sets the question and response data model to use in this window.</p>
     *
     * @param model the data model to use
     */
    public void setSentQuestionsModel(SentQuestionsTableModel model)
    {
        // go through old / new listeners

        if (this.sentQuestionsModel != null)
            this.sentQuestionsModel.removeTableModelListener(this.questionsModelListener);

        // The model must not be null. The old listener is removed first, so a previous model can
        // no longer refill this combo box.
        this.sentQuestionsModel = model;
        this.fillQuestionComboBox();
        this.sentQuestionsModel.addTableModelListener(this.questionsModelListener);
    }

    /**
     * <p>Displays the question at the specified combo box index.</p>
     *
     * @param index the index of the question to display
     */
    public void displayQuestionAt(int index)
    {
        // An index past the end is logged and ignored. The lower bound is not checked here.
        if (index >= this.questionComboBox.getItemCount())
        {
            guiLog.error(new StringBuffer().append("PresentationFrame: ")
                .append(Messages.getString("PresentationFrame.cannotDisplayQuestionAtIndex"))
                .append(index).toString());
            return;
        }

        this.questionComboBox.setSelectedIndex(index);
    }


    // private helper methods --------------------------------------------------

    /**
     * <p>Displays the given question / result pair in the left and right part
     * of the window, if possible. Otherwise, no action is taken.</p>
     *
     * @param question the question object for which to display the result
     * @param result the result to display
     */
    private void display(Question question,
                         Result result)
    {
        QuestionType type = question.getType();
        AnswerPanel answerPanel;
        ResultPanel resultPanel;

        // Each question gets new AnswerPanel and ResultPanel objects, built through the public
        // no-arg constructor of the type's prototype classes. If that construction fails, the
        // error is logged and the current display stays as it is.
        try
        {
            // note that we need specific AnswerPanel and ResultPanel instances
            // here which are not shared with the GUI elsewhere

            answerPanel = (AnswerPanel)
                type.getAnswerPanel().getClass().newInstance();
            resultPanel = (ResultPanel)
                type.getResultPanel().getClass().newInstance();
        }
        catch (Exception e)
        {
            guiLog.error(Messages.getString("PresentationFrame.cannotDisplayQuestionResultPair"), e);
            return;
        }

        // Passing true displays the question in its presentation form.
        answerPanel.display(question, true);
        resultPanel.display(result);

        // detach the old result panel from its result

        if (this.activeResultPanel != null)
        {
            // The outgoing result panel is detached before it is replaced, so it stops reacting to
            // changes in its result.
            this.activeResultPanel.deregisterFromResult();
        }

        this.activeResultPanel = resultPanel;
        this.activeAnswerPanel = answerPanel;
        this.leftPane.removeAll();
        this.rightPane.removeAll();

        // add answer and result panels to UI

        this.leftPane.add((JComponent)answerPanel, DEFAULT_CONSTRAINTS);
        this.rightPane.add((JComponent)resultPanel, DEFAULT_CONSTRAINTS);
        this.rightPane.validate();
        this.leftPane.validate();
        // New panels start at default font size, so they are scaled by the whole accumulated
        // factor. The zoom buttons scale only by a single step, because the fonts already on
        // screen carry the earlier steps.
        this.recursiveFontScale((JComponent)this.activeAnswerPanel, this.getScaleFactor());
        this.recursiveFontScale((JComponent)this.activeResultPanel, this.getScaleFactor());
        // This runs after validate(), so the chart panels already have real sizes to divide by the
        // factor.
        this.recursiveChartPanelUpdate(this.centerPane, this.getScaleFactor());

    }

    /**
     * <p>Fills the combo box with questions in the sent questions model.</p>
     */
    private void fillQuestionComboBox()
    {
        this.questionComboBox.removeAllItems();

        for (int i = 0; i < this.sentQuestionsModel.getRowCount(); i++)
        {
            ComboBoxEntry entry = new ComboBoxEntry(
                this.sentQuestionsModel.getQuestionAt(i));

            this.questionComboBox.addItem(entry);
        }
    }

    /**
     * <p>Scales the component's font, and recursively, the font of its child
     * components.</p>
     *
     * @param component the container component for which to scale the fonts
     *
     * @param magnitude the factor by which to scale the font sizes
     */
    private synchronized void recursiveFontScale(Component component, float magnitude)
    {
        // be sure we are in the right thread
        if (!SwingUtilities.isEventDispatchThread()) throw new IllegalStateException(
            "This method must only be called from the event dispatching thread.");

        // Child components are scaled before their parent. A JMenu keeps its items in its popup
        // rather than as children, so those items are fetched separately.
        if (component == null) return;

        // find the menu components or components (not both at the same time)

        Component[] components = null;

        if (component instanceof JMenu)
            components = ((JMenu)component).getMenuComponents();
        else if (component instanceof Container)
            components = ((Container)component).getComponents();

        if (components != null)
        {
            for (int i = 0; i < components.length; i++)
            {
                recursiveFontScale(components[i], magnitude);
            }
        }

        // scale the component's font

        Font font = component.getFont();

        if (font != null)
        {
            // Example: a 12pt bold "Dialog" font at factor 1.2 becomes 14.4pt with the key
            // "Dialog-14-1". Any size that rounds to 14 reuses whichever font was cached first
            // under that key.
            float scaledFontSize = font.getSize2D() * magnitude;

            // generate a key for the scaled font

            String fontKey = new StringBuffer().append(font.getFontName()).append("-").
                append(Math.round(scaledFontSize)).append("-").append(font.getStyle()).toString();

            Font scaledFont = (Font)fontCacheMap.get(fontKey);

            if (scaledFont == null)
            {
                scaledFont = font.deriveFont(scaledFontSize);
                fontCacheMap.put(fontKey, scaledFont);

                guiLog.debug(new StringBuffer().append("PresentationFrame: caching font ").
                    append(fontKey).append(": ").append(scaledFont.toString()).append(" - ").
                    append(scaledFontSize).append("pt").toString());
            }

            component.setFont(scaledFont);
        }
    }

    /**
     * <p>Scales the component's chart canvas and recursively the chart canvas in
     * its child components.</p>
     *
     * @param component the container component for which to update the chart panels
     *
     * @param magnitude the magnitude scale to use for updating draw sizes
     */
    private void recursiveChartPanelUpdate(Component component, float magnitude)
    {
        // be sure we are in the right thread
        if (!SwingUtilities.isEventDispatchThread()) throw new IllegalStateException(
            "This method must only be called from the event dispatching thread.");

        if (component == null) return;

        if (component instanceof ChartPanel)
        {
            ChartPanel chartPanel = (ChartPanel)component;

            // scale the chart canvas in the panel

            Dimension panelSize = chartPanel.getSize();

            // The draw size is the panel size divided by the factor. For example, 600x400 at 1.728
            // gives 347x231. The chart is drawn at that size and then stretched to fill the panel,
            // so its text and lines grow with the zoom.
            panelSize.height = (int)(panelSize.height / magnitude);
            panelSize.width  = (int)(panelSize.width  / magnitude);

            // set the new panel canvas draw dimensions

            chartPanel.setMaximumDrawHeight(panelSize.height);
            chartPanel.setMaximumDrawWidth (panelSize.width);
            chartPanel.setMinimumDrawHeight(panelSize.height);
            chartPanel.setMinimumDrawWidth (panelSize.width);

            // A ChartPanel ends the descent, so its own children are not searched.
            return;
        }

        // find the child components

        Component[] components = null;

        if (component instanceof Container)
            components = ((Container)component).getComponents();

        if (components != null)
        {
            for (int i = 0; i < components.length; i++)
            {
                recursiveChartPanelUpdate(components[i], magnitude);
            }
        }
    }


    // private specifications --------------------------------------------------

    /**
     * <p>Defines the content pane of the window.</p>
     */
    private void initComponents()
    {
        JPanel contentPanel = new JPanel(new GridBagLayout());
            contentPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        this.setContentPane(contentPanel);

        // The answer and the result each take one equal half of the width.
        this.centerPane.setLayout(new GridLayout(1, 2));
        this.centerPane.add(this.leftPane);
        this.centerPane.add(this.rightPane);

        // Each resize recomputes the chart draw sizes from the new panel size.
        this.rightPane.addComponentListener(new ResultAreaResizingListener());

        // add computed panes

        contentPanel.add(this.centerPane, new GridBagConstraints(0, 0, 1, 1,
            1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 10, 0), 0, 0));

        contentPanel.add(new JSeparator(), new GridBagConstraints(0, 1, 1, 1,
            1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 10, 0), 0, 0));

        // lower button panel

        Box buttonPanel = Box.createHorizontalBox();
            buttonPanel.add(new JLabel(new StringBuffer().append(Messages.getString("question")).append(":").toString()));
            buttonPanel.add(Box.createHorizontalStrut(6));
            buttonPanel.add(this.questionComboBox);
            buttonPanel.add(Box.createHorizontalGlue());
            buttonPanel.add(Box.createHorizontalStrut(20));
            buttonPanel.add(new JLabel(new StringBuffer().append(Messages.getString("PresentationFrame.zoom")).append(":").toString()));
            buttonPanel.add(Box.createHorizontalStrut(6));
            buttonPanel.add(this.zoomInButton);
            buttonPanel.add(Box.createHorizontalStrut(6));
            buttonPanel.add(this.zoomOutButton);

        contentPanel.add(buttonPanel, new GridBagConstraints(0, 2, 1, 1, 1.0,
            0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));

        // wire up button actions

        ZoomButtonListener zoomListener = new ZoomButtonListener();

        // set the zoom button symbols

        this.zoomInButton.setText(Messages.getString("PresentationFrame.zoomInSymbol"));
        this.zoomInButton.addActionListener(zoomListener);
        this.zoomOutButton.setText(Messages.getString("PresentationFrame.zoomOutSymbol"));
        this.zoomOutButton.addActionListener(zoomListener);

        this.questionComboBox.addActionListener(new QuestionComboListener());

        // initialize layout managers for left/right result area

        this.leftPane.setLayout(new GridBagLayout());
        this.rightPane.setLayout(new GridBagLayout());
    }


    // nested types ------------------------------------------------------------

    /**
     * <p>Implements a listener that zooms in / out in response to button clicks.</p>
     */
    private class ZoomButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent evt)
        {
            // determine increase or decrease in magnification

            float magnitude = evt.getSource() == PresentationFrame.this.zoomInButton ?
                ZOOM_IN_FACTOR : ZOOM_OUT_FACTOR;

            // adjust display of left and right panels to new magnitude

            PresentationFrame.this.recursiveFontScale((JComponent)PresentationFrame.this.activeAnswerPanel, magnitude);
            PresentationFrame.this.recursiveFontScale((JComponent)PresentationFrame.this.activeResultPanel, magnitude);
            // The factor is updated after the fonts, and the chart update below reads the new
            // total.
            PresentationFrame.this.setScaleFactor(PresentationFrame.this.getScaleFactor() * magnitude);

            PresentationFrame.this.recursiveChartPanelUpdate
                (PresentationFrame.this.centerPane, PresentationFrame.this.scaleFactor);
        }
    }

    private class QuestionComboListener implements ActionListener
    {
        public void actionPerformed(ActionEvent evt)
        {
            // The index is -1 while the list is being cleared or when it is empty, and nothing is
            // displayed in that case.
            if (PresentationFrame.this.questionComboBox.getSelectedIndex() >= 0)
            {
                ComboBoxEntry entry = (ComboBoxEntry)
                    PresentationFrame.this.questionComboBox.getSelectedItem();

                PresentationFrame.this.display(entry.question, entry.result);
            }
        }
    }

    private class QuestionTableModelListener implements TableModelListener
    {
        /**
         * Only events covering all columns rebuild the list. Single-cell updates leave the
         * combo box unchanged.
         */
        public void tableChanged(TableModelEvent e)
        {
            // get the type of event

            if (e.getColumn() == TableModelEvent.ALL_COLUMNS)
            {
                // re-fill the entire combo box

                PresentationFrame.this.fillQuestionComboBox();
            }
        }
    }

    private class ResultAreaResizingListener extends ComponentAdapter
    {
        public void componentResized(ComponentEvent e)
        {
            Component component = e.getComponent();

            // The component is validated first, so the chart update works from laid-out sizes.
            if (component != null && !component.isValid()) component.validate();

            PresentationFrame.this.recursiveChartPanelUpdate(component, PresentationFrame.this.getScaleFactor());

            if (component != null) component.repaint();
        }
    }

    private class ComboBoxEntry
    {
        public String name;
        public Question question;
        public Result result;

        /**
         * The question, result and label are captured when the list is filled, so later changes to
         * the name only appear after a refill.
         */
        public ComboBoxEntry(SentQuestion sentQuestion)
        {
            this.question = sentQuestion.getQuestion();
            this.result = sentQuestion.getResult();
            this.name = new StringBuffer().append(this.question.getName()).
                append(" (").append(this.question.getType().getDisplayName()).
                append(")").toString();
        }

        public String toString()
        {
            return this.name;
        }
    }

    protected float getScaleFactor()
    {
        return scaleFactor;
    }

    protected void setScaleFactor(float scaleFactor)
    {
        this.scaleFactor = scaleFactor;

        // Zoom out is disabled once the factor reaches 1.0 or lower.
        this.zoomInButton.setEnabled(scaleFactor < MAX_ZOOM);
        this.zoomOutButton.setEnabled(scaleFactor > MIN_ZOOM);
    }
}
