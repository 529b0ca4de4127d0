/*
 * Callback the header fires after each rebuild of its filter.
 */
package co.uk.brironor.mobileapp.ui.comingsoon;

public interface ComingSoonHeaderListener 
{
    void filterUpdated();
}
