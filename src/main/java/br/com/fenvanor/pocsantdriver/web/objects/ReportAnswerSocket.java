/*
 * Plain mutable holder pairing a notification id with a boolean answer; its fields are public, so
 * they can be set directly as well as through the setters.
 */
package br.com.fenvanor.pocsantdriver.web.objects;

public class ReportAnswerSocket {
	public int notificationId;
	public boolean answer;
		
	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public boolean isAnswer() {
		return answer;
	}

	public void setAnswer(boolean answer) {
		this.answer = answer;
	}	
}
