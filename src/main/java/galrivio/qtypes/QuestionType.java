package galrivio.qtypes;

import galrivio.resources.GlobalProperties;
import galrivio.resources.messages.Messages;

/**
 * Describes one question type: its id, its name, and the classes of its question, answer,
 * result and panels. The panels are made on first use, once per type, and shared; edit and
 * result panels exist only in the server application (see {@link QuestionTypeFactory#init(int)}).
 */
public class QuestionType {
	private String id;
	private Class questionClass;
	private Class answerClass;
	private Class resultClass;
	private Class editPanelClass;
	private Class answerPanelClass;
	private Class resultPanelClass;
	private Class documentWriterClass;

	private QuestionEditPanel editPanel;
	private AnswerPanel answerPanel;
	private ResultPanel resultPanel;
	private DocumentWriter documentWriter;

	/**
	 * @param id the type's id; its display name is the message "QuestionType." + id
	 * @param documentWriterClass may be null for a type that cannot be exported
	 */
	QuestionType(String id, Class questionClass, Class answerClass, Class resultClass, Class editPanelClass,
			Class answerPanelClass, Class resultPanelClass, Class documentWriterClass) {
		// Package private, so only classes of galrivio.qtypes create types.
		this.id = id;
		this.questionClass = questionClass;
		this.answerClass = answerClass;
		this.resultClass = resultClass;
		this.editPanelClass = editPanelClass;
		this.answerPanelClass = answerPanelClass;
		this.resultPanelClass = resultPanelClass;
		this.documentWriterClass = documentWriterClass;
	}

	/** @return the id, used as card name and in question files */
	public String getId() {
		return id;
	}

	/** @return the localized name of the type */
	public String getDisplayName() {
		return Messages.getString("QuestionType." + id);
	}

	/** @return the display name, as the type combo box shows it */
	public String toString() {
		return getDisplayName();
	}

	public Class getQuestionClass() {
		return questionClass;
	}

	public Class getAnswerClass() {
		return answerClass;
	}

	public Class getResultClass() {
		return resultClass;
	}

	/** @return the shared edit panel; null outside the server application */
	public synchronized QuestionEditPanel getEditPanel() {
		// Checked on each call while the panel is null, so outside the server application no panel
		// is ever created.
		if (editPanel == null && QuestionTypeFactory.getApp() == GlobalProperties.APP_SERVER) {
			editPanel = (QuestionEditPanel) newInstance(editPanelClass);
		}
		return editPanel;
	}

	/** @return the shared answer panel */
	public synchronized AnswerPanel getAnswerPanel() {
		if (answerPanel == null) {
			// Created in every application, unlike the edit and result panels.
			answerPanel = (AnswerPanel) newInstance(answerPanelClass);
		}
		return answerPanel;
	}

	/** @return the shared result panel; null outside the server application */
	public synchronized ResultPanel getResultPanel() {
		if (resultPanel == null && QuestionTypeFactory.getApp() == GlobalProperties.APP_SERVER) {
			resultPanel = (ResultPanel) newInstance(resultPanelClass);
		}
		return resultPanel;
	}

	/** @return the document writer, or null if the type has none */
	public synchronized DocumentWriter getDocumentWriter() {
		// A type without a writer class returns null on every call.
		if (documentWriter == null && documentWriterClass != null) {
			documentWriter = (DocumentWriter) newInstance(documentWriterClass);
		}
		return documentWriter;
	}

	/**
	 * Callers are synchronized, so two threads asking at once get the same shared instance.
	 */
	private static Object newInstance(Class c) {
		try {
			// Needs a public no-argument constructor; any failure, including one thrown by the
			// constructor, becomes IllegalStateException with the cause kept.
			return c.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create " + c.getName(), e);
		}
	}
}
