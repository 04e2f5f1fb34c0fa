/*
 * Checks the law screens reached from the menu's introduction and how the subscription level
 * decides what those screens and the main screen's buttons show. Tests that need the running
 * program keep it in a field so the @After method stops it even when an assertion fails. grant
 * feeds the token answer straight to the service's handler and blocks until the level is stored,
 * so each screen opened or evaluation delivered afterwards sees the new level. The last two tests
 * read the evaluator's law data directly without starting the program.
 */
package eu.renvirel.wtcd.minimanager.introductions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.SubscriptionLevels;
import eu.renvirel.stygy.commonlibrary.CInternet.SaveJsonStr;
import eu.renvirel.testsupport.Screen;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.DriverAnswer;
import eu.renvirel.wtcd.minimanager.EvaluationRun;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

/**
 * Law texts and the subscription gate: the introduction of the main screen's menu leads to the
 * laws the evaluator applies (ShowLaw, masked below a full subscription, with a subscribe button)
 * and to the law of each infringement (Show_Law_by_fine); the subscription the back end grants
 * decides which function buttons open their screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LawTextsJobTest {
    /**
     * Stays null in the data-only tests, which is why stop checks it before stopping.
     */
    private EvaluationRun program;

    @After
    public void stop() {
        if (program != null) program.stop();
    }

    @Test
    public void introductionLeadsToTheLawsMaskedBelowAFullSubscriptionAndToTheLawOfEachInfringement() throws Exception {
        program = EvaluationRun.start(null, null);
        Activity intro = EvaluationRun.open(program.run.openMenu("Introduction"), Introduction.class).get();
        Activity evaluator = EvaluationRun.tapAndOpen(intro, intro.findViewById(R.id.introduction_evaluator), EvaluatorIntroduce.class).get();
        // Rows of an expandable list exist only after expanding a group and letting the shadow
        // populate items, so the next two steps must come before any getChildAt.
        ExpandableListView laws = evaluator.findViewById(R.id.drivingtimeexpandablelistview);
        laws.expandGroup(0);
        shadowOf(laws).populateItems();
        // Child 0 is the expanded group's title row, so child 1, used below, is that group's first
        // law.
        assertEquals(evaluator.getString(R.string.international_transport), ((TextView) laws.getChildAt(0).findViewById(R.id.listTitle)).getText().toString());

        // without a subscription only the beginning of the law shows
        Activity masked = EvaluationRun.tapAndOpen(evaluator, laws.getChildAt(1), ShowLaw.class).get();
        String maskedText = Screen.texts(masked);
        System.out.println("--- law, no subscription ---\n" + maskedText);
        // Below a full subscription each field keeps only its start and is padded with dots.
        assertEquals("56.........", text(masked, R.id.showlaw_Join_to_Law));
        assertEquals("Art...............", text(masked, R.id.showlaw_article));
        String explanation = text(masked, R.id.showlaw_explanation);
        assertTrue(explanation, explanation.startsWith("For the purpose of this para...."));
        // its subscribe button hands "subscribe" back to the evaluator
        masked.findViewById(R.id.showlaw_subscribe).performClick();
        assertTrue(masked.isFinishing());
        // The answer travels back in the result intent's "message" extra, not through the result
        // code.
        assertEquals("subscribe", shadowOf(masked).getResultIntent().getStringExtra("message"));

        // with the full subscription the back end grants, the whole law
        grant("full");
        // The same list row opens a new ShowLaw, which reads the level granted just above.
        Activity law = EvaluationRun.tapAndOpen(evaluator, laws.getChildAt(1), ShowLaw.class).get();
        assertEquals("561/2006 EC", text(law, R.id.showlaw_Join_to_Law));
        assertTrue(text(law, R.id.showlaw_article).startsWith("Article 8"));
        // The masked explanation with its trailing dots stripped must be the start of the full
        // one, e.g. "For the purpose of this para...." becomes "For the purpose of this para".
        assertTrue(text(law, R.id.showlaw_explanation).startsWith(explanation.replaceAll("\\.+$", "")));
        assertTrue(text(law, R.id.showlaw_explanation).endsWith("the country of the drivers place of residence"));

        // the infringements and the law of one of them
        Activity infringements = EvaluationRun.tapAndOpen(evaluator, evaluator.findViewById(R.id.evaluator_infringements), InfringementIntroduction.class).get();
        ExpandableListView fines = infringements.findViewById(R.id.infringement_expandableListView);
        fines.expandGroup(0);
        shadowOf(fines).populateItems();
        // As with the laws, child 0 is the group's title row and child 1 its first infringement.
        TextView first = fines.getChildAt(1).findViewById(R.id.infrigementcardcontent);
        assertEquals("Exceed daily driving time of 9h if possibilities to extend to 10h not allowed [561-6-1/9]", first.getText().toString());
        Activity byFine = EvaluationRun.tapAndOpen(infringements, fines.getChildAt(1).findViewById(R.id.infrigementfineinfo), Show_Law_by_fine.class).get();
        assertEquals("561/2006", text(byFine, R.id.showlaw_Join_to_Law));
        assertEquals("Article 6 (1)", text(byFine, R.id.showlaw_article));
        assertTrue(text(byFine, R.id.showlaw_explanation).startsWith("The daily driving time shall not exceed nine hours"));
    }

    @Test
    public void aSimpleSubscriptionKeepsTheFinesAndThePlanningClosed() throws Exception {
        // The evaluation time given here matches the time of the first delivered driver answer.
        program = EvaluationRun.start(null, "2024-01-10 12:00:00");
        grant("simple");
        eu.renvirel.wtcd.minimanager.Shows.FinesJobTest.driverWithTwoFines("2024-01-10 12:00:00").deliver();
        EvaluationRun.idle();
        // A null result means the tap started no screen.
        assertNull("fines button", program.tap(EvaluationRun.FINES));
        assertNull("planning button", program.tap(EvaluationRun.PLANNING));
        ((android.view.ViewGroup) program.run.main.get().findViewById(R.id.minimain_container_actionbar)).getChildAt(1).performClick();
        EvaluationRun.idle();
        assertNull("the action bar's fine icon", shadowOf(program.run.main.get()).getNextStartedActivity());

        // a full subscription and the next evaluation open them
        grant("full");
        // Five minutes later than the first answer, so it counts as a new evaluation made after
        // the full grant.
        eu.renvirel.wtcd.minimanager.Shows.FinesJobTest.driverWithTwoFines("2024-01-10 12:05:00").deliver();
        EvaluationRun.idle();
        EvaluationRun.open(program.tap(EvaluationRun.FINES), eu.renvirel.wtcd.minimanager.Shows.ShowFines.class);
        EvaluationRun.open(program.tap(EvaluationRun.PLANNING), eu.renvirel.wtcd.minimanager.Shows.ShowPlannings.class);
    }

    @Test
    public void theEvaluatorsLawsMarkPointAOfTheWeeklyRestsAndNameRegulation561ForReturningHome() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        EvaluatorIntroduceData data = new EvaluatorIntroduceData(context);
        // Built the way the data joins point (a) to its text, with a single space between them.
        String pointA = context.getString(R.string._a_) + " " + context.getString(R.string.two_regular_weekly_rest_periods_or);
        boolean marked = false;
        for (ExpandableListDataStr group : data.getdrivingtimeData())
            for (StringStringStr law : group.Items) marked |= law.LawExplanation.contains(pointA);
        assertTrue(pointA, marked);
        // Index 1 of the others group is the law about returning home.
        assertEquals("561/2006", data.getothersData().get(1).LawExplanation.NoLaw);
    }

    /** The out-of-scope group's definition (gg) cites the tachograph regulation it is taken from, 2016/799. */
    @Test
    public void theOutOfScopeDefinitionCitesRegulation2016_799() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        String cited = null;
        for (ExpandableListDataStr group : new EvaluatorIntroduceData(context).getdrivingtimeData())
            if (group.Groupname.equals(context.getString(R.string.out_of_scope))) cited = group.LawExplanation.NoLaw;
        assertEquals("2016/799", cited);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The back end's answer to the token request: a subscription of the given type for 30 days. */
    static void grant(String type) {
        // The token runs from a day ago to 30 days ahead in UTC, so the present moment always
        // falls inside it.
        String from = CAccessories.DatetoyyyyMMddHHmmsstoDatabase(CAccessories.CalendarNowUTCAddDays(-1));
        String to = CAccessories.DatetoyyyyMMddHHmmsstoDatabase(CAccessories.CalendarNowUTCAddDays(30));
        // A single token of the given type with an empty subscriptions list, shaped like the back
        // end's JSON answer.
        String answer = "{\"tokens\":[{\"starts_at\":\"" + from + "\",\"ends_at\":\"" + to + "\",\"type\":\"" + type + "\",\"comment\":\"granted by the test\",\"subscriptions\":[]}]}";
        Handler service = MiniGlobalDatas.handlerMiniManagerService;
        // The message's what is the TokenInfo ordinal, which the service's handler dispatches on.
        service.sendMessage(service.obtainMessage(CGlobalHandlerTypes.TokenInfo.ordinal(), new SaveJsonStr(0, CAccessories.CalendarNowUTC(), answer, null)));
        // valueOf throws for a type name that is not a SubscriptionLevels constant, so only the
        // enum's names can be granted.
        EvaluationRun.waitUntil("the subscription is " + type, () -> SubscriptionLevels.valueOf(type).equals(MSettings.subscriptionLevel));
    }
}
