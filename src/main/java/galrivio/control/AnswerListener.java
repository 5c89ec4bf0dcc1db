/*
 * Callback that receives an answer together with the record of its sending client.
 */
package galrivio.control;

import galrivio.model.ClientRecord;
import galrivio.qtypes.Answer;

public interface AnswerListener {
	public void answerReceived(Answer answer, ClientRecord from);
}
