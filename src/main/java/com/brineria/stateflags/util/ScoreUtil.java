/*
 * Turns quiz results into two kinds of score: a weighted score that also rewards speed, and a
 * plain percentage of correct answers.
 */
package com.brineria.stateflags.util;

public class ScoreUtil {

	/**
	 * CalculateScore
	 * score = [numQ * 12345 * (1 - (numIncorrect/numQ))] / sqrt(time/numQ) 
	 * @param startTime
	 * @param endTime
	 * @param numQ
	 * @param numIncorrect
	 */
	public static int CalculateScore(long startTime, long endTime, int numQ, int numIncorrect) {
		// Example: 10 questions with 2 wrong gives pctIncorrect 0.2 and num 98760; an elapsed time
		// of 40000 gives sqrt(4000) ≈ 63.25, so the score is 1561. With zero elapsed time the
		// division gives Infinity, which the int cast turns into Integer.MAX_VALUE.
		float fNumQ = numQ;
		float fNumInc = numIncorrect;
		float pctIncorrect = (fNumInc / fNumQ);
		float time = endTime - startTime;
		float num = numQ * 12345 * (1 - pctIncorrect);
		float sqrt = (float) Math.sqrt(time/fNumQ);
		float score = num / sqrt;
		return (int) score;
	}
	public static int RawScore(int startQ, int numIncorrect) {
		// Percent correct, truncated: 20 questions with 3 wrong gives 17 * 100 / 20 = 85; a startQ
		// of 0 gives NaN, which casts to 0.
		int correct = startQ - numIncorrect;
		float fCorrect = correct;
		float fStartQ = startQ;
		return (int) (fCorrect * 100/ fStartQ);
	}

}
