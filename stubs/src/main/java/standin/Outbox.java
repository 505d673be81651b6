/* Stand-in for the host platform, which is not available here: the mails the host sent, kept in the store for the launcher to print. */
package standin;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;

public class Outbox {

	private final List<Mail> mails = new ArrayList<>();

	/** Keeps the message as it was sent: sender, recipients, subject, date and content. */
	public Mail send(Message message) throws MessagingException, IOException {
		Mail mail = new Mail(addresses(message.getFrom()), addresses(message.getRecipients(Message.RecipientType.TO)),
				addresses(message.getRecipients(Message.RecipientType.CC)), addresses(message.getRecipients(Message.RecipientType.BCC)),
				message.getSubject(), message.getSentDate(), content(message.getContent()));
		mails.add(mail);
		return mail;
	}

	public List<Mail> getMails() {
		return mails;
	}

	/** The mails as the launcher prints them. */
	public List<String> list() {
		List<String> lines = new ArrayList<>();
		mails.forEach(mail -> lines.addAll(mail.lines()));
		return lines;
	}

	private static List<String> addresses(Address[] addresses) {
		List<String> texts = new ArrayList<>();
		for (Address address : addresses == null ? new Address[0] : addresses) {
			texts.add(address.toString());
		}
		return texts;
	}

	/** A text content as it is; the parts of a multipart content one after the other. */
	private static String content(Object content) throws MessagingException, IOException {
		if (content instanceof Multipart) {
			StringBuilder parts = new StringBuilder();
			Multipart multipart = (Multipart) content;
			for (int i = 0; i < multipart.getCount(); i++) {
				BodyPart part = multipart.getBodyPart(i);
				parts.append(part.getFileName() != null ? "[attached " + part.getFileName() + "]" : content(part.getContent()));
			}
			return parts.toString();
		}
		return String.valueOf(content);
	}

	/** A mail sent. */
	public static class Mail {

		private final List<String> from;
		private final List<String> to;
		private final List<String> cc;
		private final List<String> bcc;
		private final String subject;
		private final Date sentDate;
		private final String content;

		Mail(List<String> from, List<String> to, List<String> cc, List<String> bcc, String subject, Date sentDate, String content) {
			this.from = from;
			this.to = to;
			this.cc = cc;
			this.bcc = bcc;
			this.subject = subject;
			this.sentDate = sentDate;
			this.content = content;
		}

		public List<String> getFrom() {
			return from;
		}

		public List<String> getTo() {
			return to;
		}

		public List<String> getCc() {
			return cc;
		}

		public List<String> getBcc() {
			return bcc;
		}

		public String getSubject() {
			return subject;
		}

		public Date getSentDate() {
			return sentDate;
		}

		public String getContent() {
			return content;
		}

		public List<String> lines() {
			List<String> lines = new ArrayList<>();
			lines.add("mail \"" + subject + "\"" + (sentDate == null ? "" : " sent " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(sentDate)));
			lines.add("  from: " + String.join(", ", from));
			if (!to.isEmpty()) {
				lines.add("  to: " + String.join(", ", to));
			}
			if (!cc.isEmpty()) {
				lines.add("  cc: " + String.join(", ", cc));
			}
			if (!bcc.isEmpty()) {
				lines.add("  bcc: " + String.join(", ", bcc));
			}
			lines.add("  content: " + content);
			return lines;
		}

		@Override
		public String toString() {
			return "\"" + subject + "\" from " + String.join(", ", from) + (to.isEmpty() ? "" : " to " + String.join(", ", to))
					+ (cc.isEmpty() ? "" : " cc " + String.join(", ", cc)) + (bcc.isEmpty() ? "" : " bcc " + String.join(", ", bcc));
		}
	}
}
