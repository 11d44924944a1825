/*
 * Switches the symbol panel to this listener's tab: it stores the tab, rebuilds the tabs and
 * candidates, then scrolls the candidates back to the top.
 */
package app.accessibility2;

import android.view.View;

public final class TabClickListener
implements View.OnClickListener {

public final SymbolPanel owner;
public final int tab;

public TabClickListener(SymbolPanel panel, int tab) {
    this.owner = panel;
    this.tab = tab;
}

@Override 
public final void onClick(View view) {
    this.owner.selectedTab = this.tab;
    this.owner.rebuildTabs();
    this.owner.rebuildCandidates();
    this.owner.candidateScroll.scrollTo(0, 0);
}

}
