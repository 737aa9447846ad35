/*
 * Base for the wizard's pages, holding the context, the shared ProductionInfo and the Previous and
 * Next buttons that WizardPanel hands to every page. enableNavigation runs when a page is shown
 * and reset runs when it is left. These defaults enable both buttons and do nothing, respectively.
 */
package py3d.production;

import app.swing.AntialiasedButton;
import py3d.setup.ProgramStarter;

import javax.swing.JPanel;

public class WizardPage extends JPanel {
	ProgramStarter productionContext;
	ProductionInfo production;
    AntialiasedButton nextButton;
    AntialiasedButton previousButton;


	public WizardPage() {
	}

	public WizardPage(ProgramStarter productionContext, AntialiasedButton previousButton, AntialiasedButton nextButton, ProductionInfo production) {
		this.productionContext = productionContext;
        this.nextButton = nextButton;
        this.previousButton = previousButton;
        this.production = production;
	}

	void enableNavigation(int direction) {
		previousButton.setEnabled(true);
		nextButton.setEnabled(true);
	}

	void reset() {
	}
}
