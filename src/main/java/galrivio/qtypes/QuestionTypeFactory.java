package galrivio.qtypes;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import galrivio.qtypes.lickert.LickertAnswer;
import galrivio.qtypes.lickert.LickertAnswerPanel;
import galrivio.qtypes.lickert.LickertDocumentWriter;
import galrivio.qtypes.lickert.LickertEditPanel;
import galrivio.qtypes.lickert.LickertQuestion;
import galrivio.qtypes.lickert.LickertResult;
import galrivio.qtypes.lickert.LickertResultPanel;
import galrivio.qtypes.mcq.MCQAnswer;
import galrivio.qtypes.mcq.MCQAnswerPanel;
import galrivio.qtypes.mcq.MCQDocumentWriter;
import galrivio.qtypes.mcq.MCQEditPanel;
import galrivio.qtypes.mcq.MCQQuestion;
import galrivio.qtypes.mcq.MCQResult;
import galrivio.qtypes.mcq.MCQResultPanel;
import galrivio.qtypes.rating.RatingAnswer;
import galrivio.qtypes.rating.RatingAnswerPanel;
import galrivio.qtypes.rating.RatingDocumentWriter;
import galrivio.qtypes.rating.RatingEditPanel;
import galrivio.qtypes.rating.RatingQuestion;
import galrivio.qtypes.rating.RatingResult;
import galrivio.qtypes.rating.RatingResultPanel;
import galrivio.qtypes.truefalse.TrueFalseAnswerPanel;
import galrivio.qtypes.truefalse.TrueFalseEditPanel;
import galrivio.qtypes.truefalse.TrueFalseQuestion;
import galrivio.qtypes.truefalse.TrueFalseResult;
import galrivio.qtypes.truefalse.TrueFalseResultPanel;
import galrivio.resources.GlobalProperties;

/**
 * The library of question types, in a fixed order: multiple choice, Lickert scale, rating and
 * true/false. A true/false answer is an {@link MCQAnswer} with one flag per answer.
 */
public class QuestionTypeFactory {
	/** The application the types serve, one of the GlobalProperties.APP_ values. */
	private static int app = GlobalProperties.APP_UNKNOWN;

	/**
	 * The list order is the order getTypes() returns. True/false reuses MCQAnswer as its answer
	 * class and is the only type with a null last entry.
	 */
	private static final List types = Collections.unmodifiableList(Arrays.asList(new QuestionType[] {
			new QuestionType("mcq", MCQQuestion.class, MCQAnswer.class, MCQResult.class, MCQEditPanel.class,
					MCQAnswerPanel.class, MCQResultPanel.class, MCQDocumentWriter.class),
			new QuestionType("lickert", LickertQuestion.class, LickertAnswer.class, LickertResult.class,
					LickertEditPanel.class, LickertAnswerPanel.class, LickertResultPanel.class,
					LickertDocumentWriter.class),
			new QuestionType("rating", RatingQuestion.class, RatingAnswer.class, RatingResult.class,
					RatingEditPanel.class, RatingAnswerPanel.class, RatingResultPanel.class,
					RatingDocumentWriter.class),
			new QuestionType("truefalse", TrueFalseQuestion.class, MCQAnswer.class, TrueFalseResult.class,
					TrueFalseEditPanel.class, TrueFalseAnswerPanel.class, TrueFalseResultPanel.class, null) }));

	/**
	 * All members are static, so no instance is ever made.
	 */
	private QuestionTypeFactory() {
	}

	/**
	 * Sets the application the types serve: only the server (GlobalProperties.APP_SERVER) gets
	 * edit and result panels.
	 */
	public static void init(int app) {
		// One value for the whole process; a later call replaces it for every type at once.
		QuestionTypeFactory.app = app;
	}

	/** @return the application set by init */
	static int getApp() {
		return app;
	}

	/** @return all types, in a fixed order */
	public static List getTypes() {
		return types;
	}

	/** @return the type with the given id, or null if there is none */
	public static QuestionType getType(String id) {
		// This is a linear search over the four types. The stored id's equals is used, so a null
		// id finds nothing and does not throw.
		for (Iterator it = types.iterator(); it.hasNext();) {
			QuestionType type = (QuestionType) it.next();
			if (type.getId().equals(id)) {
				return type;
			}
		}
		// An unknown id gives null, and the question constructors pass this result straight to
		// their superclass.
		return null;
	}
}
