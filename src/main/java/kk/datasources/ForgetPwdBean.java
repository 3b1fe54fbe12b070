/*
 * Holds one question and its answer as two strings, set and read through plain accessors with no
 * checks.
 */
package kk.datasources;

public class ForgetPwdBean
{
	String question, answer;
	
	public String getQuestion()
	{
		return question;
	}
	public void setQuestion(String question)
	{
		this.question = question;
	}
	public String getAnswer()
	{
		return answer;
	}
	public void setAnswer(String answer)
	{
		this.answer = answer;
	}
}
