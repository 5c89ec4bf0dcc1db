/*
 * Stand-in for the students' program, which is not part of this project: a small command-line
 * student client built on the server's own message, answer and student question classes. It
 * connects to the server, prints what it receives and sends what is typed. Run it from the
 * project root after `mvn package` (see README):
 *
 *   java -cp target/galrivio-server-1.0-jar-with-dependencies.jar stubs/StudentClient.java [host] [port]
 *
 * Commands:
 *   answer ID VALUE...  answer question ID in its type: multiple choice the numbers of the ticked
 *                       answers (1 3), Lickert one value, rating one value per item, true/false
 *                       "true" or "false"
 *   ask TEXT            send a student question
 *   rate ID +1|-1       rate the student question ID
 *   quit
 * At the end of its input it keeps listening until the server closes the connection.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import galrivio.model.StudentQuestion;
import galrivio.model.StudentQuestionRating;
import galrivio.net.message.ArtificialPayload;
import galrivio.net.message.DisconnectMessage;
import galrivio.net.message.QuestionMessage;
import galrivio.net.message.StopQuestionMessage;
import galrivio.qtypes.Answer;
import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionTypeFactory;
import galrivio.qtypes.lickert.LickertAnswer;
import galrivio.qtypes.lickert.LickertQuestion;
import galrivio.qtypes.mcq.MCQAnswer;
import galrivio.qtypes.mcq.MCQQuestion;
import galrivio.qtypes.rating.RatingAnswer;
import galrivio.qtypes.rating.RatingQuestion;
import galrivio.resources.GlobalProperties;
import galrivio.resources.messages.Messages;

public class StudentClient {
	private final ObjectOutputStream out;
	/** The received questions by id, with their answer payload sizes. */
	private final Map<Integer, QuestionMessage> questions = new HashMap<>();
	private final Thread reader;

	StudentClient(Socket socket) throws Exception {
		out = new ObjectOutputStream(socket.getOutputStream());
		out.flush();
		ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
		reader = new Thread(() -> {
			try {
				while (true) {
					received(in.readObject());
				}
			} catch (Exception e) {
				System.out.println("Connection closed: " + e);
				System.exit(0);
			}
		});
		reader.start();
	}

	synchronized void send(Serializable message) throws Exception {
		out.writeObject(message);
		out.flush();
		out.reset();
		System.out.println("sent " + message);
	}

	void received(Object o) throws Exception {
		if (o instanceof QuestionMessage) {
			QuestionMessage m = (QuestionMessage) o;
			Question q = m.getQuestion();
			synchronized (questions) {
				questions.put(q.getId(), m);
			}
			System.out.println("Question " + q.getId() + " (" + q.getType().getId() + ") " + q.getName() + ": "
					+ q.getQuestionText());
			if (q instanceof MCQQuestion) {
				MCQQuestion mcq = (MCQQuestion) q;
				for (int i = 0; i < mcq.getAnswerCount(); i++)
					System.out.println("  " + (i + 1) + ") " + mcq.getAnswer(i));
			} else if (q instanceof LickertQuestion) {
				LickertQuestion l = (LickertQuestion) q;
				System.out.println("  scale " + l.getFromValue() + " to " + l.getToValue());
			} else if (q instanceof RatingQuestion) {
				RatingQuestion r = (RatingQuestion) q;
				for (int i = 0; i < r.getItemCount(); i++)
					System.out.println("  " + (i + 1) + ") " + r.getItemText(i) + " [" + r.getFromValue() + ".."
							+ r.getToValue() + "]");
			}
			if (m.getReceptionPayload() > 0)
				send(new ArtificialPayload(q.getId(), m.getReceptionPayload()));
		} else if (o instanceof StopQuestionMessage) {
			System.out.println("Question " + ((StopQuestionMessage) o).getQuestionId() + " closed");
		} else if (o instanceof DisconnectMessage) {
			System.out.println("Disconnected: " + ((DisconnectMessage) o).getReason());
			System.exit(0);
		} else if (o instanceof StudentQuestion) {
			StudentQuestion s = (StudentQuestion) o;
			System.out.println("Student question " + s.getId() + ": " + s.getQuestionText()
					+ " (rate " + s.getId() + " +1|-1)");
		} else {
			System.out.println("Received " + o);
		}
	}

	void answer(String[] w) throws Exception {
		int id = Integer.parseInt(w[1]);
		QuestionMessage m;
		synchronized (questions) {
			m = questions.get(id);
		}
		if (m == null) {
			System.out.println("No question " + id);
			return;
		}
		Question q = m.getQuestion();
		Answer a;
		if (q instanceof MCQQuestion) {
			boolean[] mask = new boolean[((MCQQuestion) q).getAnswerCount()];
			for (int i = 2; i < w.length; i++)
				mask[Integer.parseInt(w[i]) - 1] = true;
			a = new MCQAnswer(id, mask);
		} else if (q instanceof LickertQuestion) {
			a = new LickertAnswer(id, Integer.parseInt(w[2]));
		} else if (q instanceof RatingQuestion) {
			int[] ratings = new int[w.length - 2];
			for (int i = 2; i < w.length; i++)
				ratings[i - 2] = Integer.parseInt(w[i]);
			a = new RatingAnswer(id, ratings);
		} else {
			boolean t = Boolean.parseBoolean(w[2]);
			a = new MCQAnswer(id, new boolean[] { t, !t });
		}
		send(a);
		if (m.getAnswerPayload() > 0)
			send(new ArtificialPayload(id, m.getAnswerPayload()));
	}

	public static void main(String[] args) throws Exception {
		Messages.setLocale(Locale.getDefault());
		QuestionTypeFactory.init(GlobalProperties.APP_CLIENT);
		String host = args.length > 0 ? args[0] : "localhost";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : GlobalProperties.SERVER_PORT;
		StudentClient client = new StudentClient(new Socket(host, port));
		System.out.println("Connected to " + host + ":" + port);
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null) {
			String[] w = line.trim().split("\\s+");
			try {
				if (w[0].equals("answer")) {
					client.answer(w);
				} else if (w[0].equals("ask")) {
					client.send(new StudentQuestion(line.trim().substring(3).trim()));
				} else if (w[0].equals("rate")) {
					client.send(new StudentQuestionRating(Integer.parseInt(w[1]), Integer.parseInt(w[2])));
				} else if (w[0].equals("quit")) {
					System.exit(0);
				} else if (!w[0].isEmpty()) {
					System.out.println("Commands: answer ID VALUE..., ask TEXT, rate ID +1|-1, quit");
				}
			} catch (RuntimeException e) {
				System.out.println("Cannot do that: " + e);
			}
		}
		client.reader.join();
	}
}
