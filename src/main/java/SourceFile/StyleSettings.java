package SourceFile;

/**
 * Display options handed to a StyleAware page by the view menu. The views only read them. A value
 * that no menu option sets keeps its default.
 */
public class StyleSettings {

	private final boolean printPercentPerAnswer;
	private final boolean drawSecondaryFork;

	/**
	 * @param printPercentPerAnswer option "ddShowPercent": percentage above each answer bar
	 * @param drawSecondaryFork option "ddShowRef": median and quartiles of the comparison group
	 */
	public StyleSettings(boolean printPercentPerAnswer, boolean drawSecondaryFork) {
		this.printPercentPerAnswer = printPercentPerAnswer;
		this.drawSecondaryFork = drawSecondaryFork;
	}

	public boolean isPrintPercentPerAnswer() {
		return printPercentPerAnswer;
	}

	public boolean isDrawSecondaryFork() {
		return drawSecondaryFork;
	}

	/**
	 * The number of answers is always printed.
	 */
	public boolean isPrintN() {
		return true;
	}

	/**
	 * The number of questionnaires without an answer is not printed.
	 */
	public boolean isPrintNz() {
		return false;
	}

	/**
	 * Filter pages also draw the fork of the remaining questionnaires, which their help text
	 * describes ("grau für die restlichen Fragebögen").
	 */
	public boolean isDetailed() {
		return true;
	}

	/**
	 * Median and quartiles rather than mean and standard deviation.
	 */
	public boolean isAlternateStats() {
		return false;
	}

	@Override
	public String toString() {
		return "StyleSettings[percent=" + printPercentPerAnswer + ", ref=" + drawSecondaryFork + "]";
	}
}
