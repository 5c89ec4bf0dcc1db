/*
 * Drives the Edit panel's New button, name field and type edit panels, and the Use panel's
 * preview, by calling their package-private fields on the Swing thread. Each test builds fresh
 * panels over its own table model; questions are made through the type combo box and New, and the
 * checks read the model, the table and whichever card is visible. The find helpers pick the n-th
 * button of a class depth first, so a test can name a check box or radio button by its position.
 */
package galrivio.gui.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import galrivio.model.EditQuestionTableModel;
import galrivio.model.SentQuestionsTableModel;
import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionType;
import galrivio.qtypes.QuestionTypeFactory;
import galrivio.qtypes.mcq.MCQQuestion;
import galrivio.qtypes.truefalse.TrueFalseQuestion;
import galrivio.resources.GlobalProperties;
import galrivio.resources.messages.Messages;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Edit tab's New button, name field and type panels, and the Use tab's preview of the shared
 * questions, on the panels alone (no main frame), on the Swing thread.
 */
public class EditPanelTest {

	@BeforeClass
	public static void init() {
		// Labels and question names are built in English, which the text checks depend on.
		Messages.setLocale(Locale.ENGLISH);
		// The question types are registered for the server application here; getTypes and getType
		// below return only what this registers.
		QuestionTypeFactory.init(GlobalProperties.APP_SERVER);
	}

	/** New adds a selected question of the chosen type with its edit panel; edits mark it dirty. */
	@Test
	public void newQuestionOfEachTypeIsSelectedAndEdited() throws Exception {
		final EditQuestionTableModel model = new EditQuestionTableModel();
		final EditPanel p = newPanel(model);
		List<?> types = QuestionTypeFactory.getTypes();
		// One question is added per type, so after round i the model holds i + 1 rows and the new
		// one is at row i.
		for (int i = 0; i < types.size(); i++) {
			final QuestionType type = (QuestionType) types.get(i);
			clickNew(p, type);
			final int row = i;
			SwingUtilities.invokeAndWait(() -> {
				assertEquals(row + 1, model.getRowCount());
				Question q = model.getQuestionAt(row);
				assertSame(type, q.getType());
				assertEquals(row, p.questionEditTable.getSelectedRow());
				assertEquals(q.getName(), p.nameField.getText());
				assertEquals(q.getCreateDate(), p.createdLabel.getText());
				assertEquals(q.getModifyDate(), p.modifiedLabel.getText());
				// The type-specific panel shows one card at a time; the new question's type must
				// own that visible card.
				assertSame(type.getEditPanel(), visibleCard(p.typeSpecificEditPanel));
			});
		}
		SwingUtilities.invokeAndWait(() -> {
			// Row 3 holds the question of the fourth registered type; the radio button clicked
			// below is expected to set its mask to true then false.
			Question tf = model.getQuestionAt(3);
			// The model is stored first so that the dirty check after the rename is about the
			// rename alone.
			model.storeInDocument();
			p.nameField.setText("Renamed");
			// Setting the text does not commit the name; the test calls every focus listener's
			// focusLost directly, which is where the rename is applied.
			for (FocusListener l : p.nameField.getFocusListeners())
				l.focusLost(new FocusEvent(p.nameField, FocusEvent.FOCUS_LOST));
			assertEquals("Renamed", tf.getName());
			assertEquals("Renamed", p.questionEditTable.getValueAt(3, 0));
			assertTrue(model.hasDirtyData());

			// Stored again so the next dirty check is about the radio button click alone.
			model.storeInDocument();
			find((Container) tf.getType().getEditPanel(), JRadioButton.class, 0).doClick(); // "True"
			assertTrue(tf.getCorrectMask()[0] && !tf.getCorrectMask()[1]);
			assertTrue(model.hasDirtyData());
		});
	}

	/**
	 * The multiple choice panel shows each question's own right answers: a tick of the question
	 * shown before neither shows nor gets stored into the next one.
	 */
	@Test
	public void mcqPanelShowsOnlyTheSelectedQuestionsTicks() throws Exception {
		final EditQuestionTableModel model = new EditQuestionTableModel();
		final EditPanel p = newPanel(model);
		final QuestionType mcqType = QuestionTypeFactory.getType("mcq");
		final Container mcqPanel = (Container) mcqType.getEditPanel();
		clickNew(p, mcqType);
		// Ticks the second answer's check box, which marks answer 1 correct on the first question.
		SwingUtilities.invokeAndWait(() -> find(mcqPanel, JCheckBox.class, 1).doClick());
		assertTrue(model.getQuestionAt(0).getCorrectMask()[1]);
		// A second question of the same type reloads the shared panel; its second box must come up
		// unticked, and ticking "many" must not copy the first question's tick into it.
		clickNew(p, mcqType);
		SwingUtilities.invokeAndWait(() -> {
			assertFalse(find(mcqPanel, JCheckBox.class, 1).isSelected());
			find(mcqPanel, JRadioButton.class, 1).doClick(); // "many"
			assertFalse(((MCQQuestion) model.getQuestionAt(1)).hasSingleAnswer());
			assertFalse(model.getQuestionAt(1).getCorrectMask()[1]);
			assertTrue(model.getQuestionAt(0).getCorrectMask()[1]);
		});
	}

	/** The Use tab lists the model's questions and previews one with or without its solution. */
	@Test
	public void usePanelPreviewsSelectedQuestionPerCheckBox() throws Exception {
		final EditQuestionTableModel model = new EditQuestionTableModel();
		final MCQQuestion mcq = new MCQQuestion();
		mcq.setName("M");
		mcq.setAnswer(0, "one");
		mcq.setAnswer(1, "two");
		// Only the second of the five answers is correct, so the preview should tick box 1 and not
		// box 0.
		mcq.setCorrectMask(new boolean[] { false, true, false, false, false });
		model.addQuestion(new TrueFalseQuestion());
		model.addQuestion(mcq);
		Preferences prefs = Preferences.userNodeForPackage(UsePanel.class);
		// The showCorrectAnswer preference changes when the box is clicked, so its old value is
		// kept and put back, or removed if it was absent.
		String old = prefs.get("showCorrectAnswer", null);
		try {
			SwingUtilities.invokeAndWait(() -> {
				// A null parent is passed; the panel is shown nowhere, so only its components are
				// checked.
				UsePanel p = new UsePanel(null, model, new SentQuestionsTableModel());
				assertEquals(2, p.availQuestionsTable.getRowCount());
				assertEquals("M", p.availQuestionsTable.getValueAt(1, 0));
				p.showCorrectAnswerBox.setSelected(true);
				// Selecting row 1 puts the multiple choice question in the preview.
				p.availQuestionsTable.setRowSelectionInterval(1, 1);
				Container answerPanel = (Container) mcq.getType().getAnswerPanel();
				assertSame(answerPanel, visibleCard(p.previewPanel));
				assertFalse(find(answerPanel, JCheckBox.class, 0).isSelected());
				assertTrue(find(answerPanel, JCheckBox.class, 1).isSelected());

				// Clicking the box turns the solution off, so the second box must lose its tick.
				p.showCorrectAnswerBox.doClick();
				assertFalse(find(answerPanel, JCheckBox.class, 1).isSelected());
				// Adding a third answer must redraw the preview: a third check box appears, still
				// without the solution tick.
				mcq.setAnswer(2, "three"); // an edit redraws the preview, still without solution
				assertNotNull(find(answerPanel, JCheckBox.class, 2));
				assertFalse(find(answerPanel, JCheckBox.class, 1).isSelected());
			});
		} finally {
			if (old == null)
				prefs.remove("showCorrectAnswer");
			else
				prefs.put("showCorrectAnswer", old);
		}
	}

	private static EditPanel newPanel(final EditQuestionTableModel model) throws Exception {
		final EditPanel[] panel = new EditPanel[1];
		// A lambda cannot assign a local variable, so a one-element array carries the panel out of
		// the Swing thread.
		SwingUtilities.invokeAndWait(() -> panel[0] = new EditPanel(null, model));
		return panel[0];
	}

	/** Picks the type, presses New and waits for the selection it makes later. */
	private static void clickNew(final EditPanel p, final QuestionType type) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			p.typeComboBox.setSelectedItem(type);
			p.newButton.doClick();
		});
		// An empty task queued after the click runs only once every task the click queued later
		// has finished, so the new row is selected when this returns.
		SwingUtilities.invokeAndWait(() -> {});
	}

	/**
	 * With cards, only the shown child is visible, so the first visible one is the current card;
	 * null if none is.
	 */
	private static Component visibleCard(Container cards) {
		for (Component c : cards.getComponents())
			if (c.isVisible())
				return c;
		return null;
	}

	/** The n-th component of the class in the tree, depth first, or null. */
	private static <T extends AbstractButton> T find(Container root, Class<T> type, int n) {
		// A one-element array is a counter that every recursive call shares and decrements.
		int[] left = { n };
		return type.cast(find(root, type, left));
	}

	private static Component find(Container root, Class<?> type, int[] left) {
		for (Component c : root.getComponents()) {
			// The post-decrement returns the match whose counter was 0: for n = 1 the first match
			// turns 1 into 0 and is skipped, and the second match, seeing 0, is returned.
			if (type.isInstance(c) && left[0]-- == 0)
				return c;
			if (c instanceof Container) {
				Component found = find((Container) c, type, left);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
