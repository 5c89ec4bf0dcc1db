package galrivio.qtypes;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import galrivio.control.QuestionChangeEvent;
import galrivio.control.QuestionChangeListener;
import galrivio.resources.messages.Messages;

import org.w3c.dom.Element;

/**
 * The data every question has, whatever its type: name, type, creation and modification date,
 * and the id it carries once it was sent. Subclasses hold the type specific data and call
 * {@link #dataChanged()} after changing it.
 * <p>
 * Questions go to clients and into session files, so change listeners are not part of their
 * state: they are not serialized and a clone starts with none. The type is kept by its id and
 * looked up again in {@link QuestionTypeFactory} after deserialization.
 */
public abstract class Question implements Serializable, Cloneable {
	/** The id of the question's type. */
	private String typeId;
	/** The type, looked up from typeId when needed. */
	private transient QuestionType type;
	/** The name shown in the tables. */
	private String name;
	private Date createDate;
	private Date modifyDate;
	/** The id of the sent question this copy belongs to; -1 while it was not sent. */
	private int id = -1;
	/** The change listeners; not serialized, not cloned. */
	private transient List changeListeners;

	/**
	 * Creates a question of the given type, named like its type and dated now.
	 *
	 * @param type the question's type
	 */
	protected Question(QuestionType type) {
		this.type = type;
		// typeId is kept so getType can find the type again after deserialization, where the
		// transient type is null.
		typeId = type.getId();
		name = Messages.getString("Question.newQuestion");
		createDate = new Date();
		// One Date shared by both fields; this works because dates are always replaced here, never
		// modified.
		modifyDate = createDate;
	}

	/** @return the type of this question */
	public QuestionType getType() {
		// null after deserialization, since type is transient.
		if (type == null) {
			type = QuestionTypeFactory.getType(typeId);
		}
		return type;
	}

	public String getName() {
		return name;
	}

	/**
	 * Sets the name; a change is told to the listeners as a change that is not type specific.
	 */
	public void setName(String name) {
		// Fires even when the new name equals the old one.
		this.name = name;
		modifyDate = new Date();
		fireQuestionChanged(false);
	}

	/** @return the creation date as text */
	public String getCreateDate() {
		return DateFormat.getDateTimeInstance().format(createDate);
	}

	/** @return the date of the last change as text */
	public String getModifyDate() {
		return DateFormat.getDateTimeInstance().format(modifyDate);
	}

	/** @return the id of the sent question this copy belongs to, -1 if it was not sent */
	public int getId() {
		return id;
	}

	/** Sets the id; only a SentQuestion gives its copy an id. */
	void setId(int id) {
		this.id = id;
	}

	public synchronized void addChangeListener(QuestionChangeListener listener) {
		if (changeListeners == null) {
			changeListeners = new ArrayList();
		}
		// A listener is registered only once; adding it again has no effect.
		if (!changeListeners.contains(listener)) {
			changeListeners.add(listener);
		}
	}

	public synchronized void removeChangeListener(QuestionChangeListener listener) {
		if (changeListeners != null) {
			changeListeners.remove(listener);
		}
	}

	/**
	 * Subclasses call this after a change of their type specific data: it updates the modify
	 * date and tells the listeners.
	 */
	protected void dataChanged() {
		modifyDate = new Date();
		fireQuestionChanged(true);
	}

	private void fireQuestionChanged(boolean typeSpecific) {
		List listeners;
		synchronized (this) {
			// null until the first listener is added, and in clones and deserialized copies.
			if (changeListeners == null) {
				return;
			}
			// A copy, so a listener may remove itself while being told.
			listeners = new ArrayList(changeListeners);
		}
		// Listeners run outside the lock, so one may call back into this question without
		// deadlock.
		QuestionChangeEvent event = new QuestionChangeEvent(this, typeSpecific);
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			((QuestionChangeListener) it.next()).questionChanged(event);
		}
	}

	/**
	 * Writes the general data as attributes of the element, then the type specific data.
	 */
	public void exportTo(Element element) {
		element.setAttribute("name", name);
		// Milliseconds from Date.getTime, which importFrom reads back with Long.parseLong.
		element.setAttribute("created", String.valueOf(createDate.getTime()));
		element.setAttribute("modified", String.valueOf(modifyDate.getTime()));
		exportTypeDataTo(element);
	}

	/**
	 * Reads the general data from the attributes of the element, then the type specific data.
	 *
	 * @throws Exception if the element does not hold a question of this type
	 */
	public void importFrom(Element element) throws Exception {
		name = element.getAttribute("name");
		if (element.hasAttribute("created")) {
			// A non-numeric value throws NumberFormatException to the caller; without the
			// attribute the constructor's date stays.
			createDate = new Date(Long.parseLong(element.getAttribute("created")));
		}
		// Without "modified" it equals the creation date, which is read first for this reason.
		modifyDate = element.hasAttribute("modified")
				? new Date(Long.parseLong(element.getAttribute("modified"))) : createDate;
		// Sets fields directly: no change event fires and modifyDate is not set to now.
		importTypeDataFrom(element);
	}

	/** Writes the type specific data into the element. */
	protected abstract void exportTypeDataTo(Element element);

	/** Reads the type specific data from the element. */
	protected abstract void importTypeDataFrom(Element element) throws Exception;

	/**
	 * @return a copy of this question without the solution, as students get it
	 */
	public abstract Question cloneWithoutSolution();

	/**
	 * A copy without the change listeners of this question.
	 */
	public Object clone() throws CloneNotSupportedException {
		// Shallow: dates, name and subclass fields are shared with the original unless a subclass
		// copies them.
		Question clone = (Question) super.clone();
		// Without this the clone would share the original's listener list and tell its listeners.
		clone.changeListeners = null;
		return clone;
	}

	/** @return the text of the question; types without one return an empty text */
	public String getQuestionText() {
		return "";
	}

	/** Sets the text of the question; types without one ignore it. */
	public void setQuestionText(String questionText) {
	}

	/** @return the text of the answer with the given index; null for types without answers */
	public String getAnswer(int which) {
		return null;
	}

	/** @return one flag per answer, true for the right ones; null for types without answers */
	public boolean[] getCorrectMask() {
		return null;
	}

	/** Sets which answers are right; types without answers ignore it. */
	public void setCorrectMask(boolean[] correctMask) {
	}
}
