/*
 * A simple holder for one intro screen's heading, message and count text. IntroScreenCard reads it
 * to fill its three text views.
 */
package obbeno.sn.data.com.appbuilder.models;

public class IntroScreen {
    private String introHeading;
    private String introMessage;
    /**
     * The count is a String, so it is shown as text, not treated as a number or resource id.
     */
    private String introCount;

    /**
     * The no-argument form leaves all three fields null until they are set.
     */
    public IntroScreen(){

    }

    public IntroScreen(String introHeading, String introMessage, String introCount) {
        this.introHeading = introHeading;
        this.introMessage = introMessage;
        this.introCount = introCount;
    }

    public String getIntroHeading() {
        return introHeading;
    }

    public void setIntroHeading(String introHeading) {
        this.introHeading = introHeading;
    }

    public String getIntroMessage() {
        return introMessage;
    }

    public void setIntroMessage(String introMessage) {
        this.introMessage = introMessage;
    }

    public String getIntroCount() {
        return introCount;
    }

    public void setIntroCount(String introCount) {
        this.introCount = introCount;
    }
}
