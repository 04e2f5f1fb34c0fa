package eu.renvirel.wtcd.minimanager.introductions.Step_by_step;

import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;

class Step_by_step_introduce$23$1 implements Runnable {
    final Step_by_step_introduce$23 owner;

    Step_by_step_introduce$23$1(Step_by_step_introduce$23 o) {
        owner = o;
    }

    /**
     * Waits 20 seconds, then sends demo_card_reading only if the parent is still on the card
     * insertion step; otherwise nothing is sent.
     */
    @Override
    public void run() {

        try {
            // Wait before simulating the demo card reading
            Thread.sleep(20000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (owner.this$0.fragment_statement.equals(Step_by_step_introduce.Fragment_statements.Step_by_step_demo_card_insertation)) {
            owner.this$0.sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_card_reading);
        }
    }
}
