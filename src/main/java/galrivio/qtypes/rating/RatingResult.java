/*
 * Gathers rating statistics for one sent rating question. init must run first: it keeps the sent
 * question and creates one empty series per item. Each added answer then appends its ratings item
 * by item.
 */
package galrivio.qtypes.rating;

import galrivio.qtypes.Answer;
import galrivio.qtypes.Result;
import galrivio.qtypes.SentQuestion;
import galrivio.util.StatsDataseries;

public class RatingResult extends Result {
  private StatsDataseries[] datasets;
  private SentQuestion sentQuestion;

  protected void answerAdded(Answer answer) {
    int[] itemRatings = ((RatingAnswer)answer).getRatings();
    // Bounding by both lengths drops surplus ratings: with 3 items, an answer carrying 5 ratings
    // adds only the first 3.
    for (int i = 0; i < itemRatings.length && i < datasets.length; i++) {
      datasets[i].add(itemRatings[i]);
    }
  }

  protected void init(SentQuestion sq) {
    sentQuestion = sq;
    RatingQuestion question = (RatingQuestion)sq.getQuestion();
    datasets = new StatsDataseries[question.getItemCount()];
    for(int i=0;i<datasets.length;i++) {
      datasets[i] = new StatsDataseries();
    }
  }

  public StatsDataseries[] getDatasets() {
    return datasets;
  }

  public SentQuestion getSentQuestion() {
    return sentQuestion;
  }
}
