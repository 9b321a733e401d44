/*
 * Drives the trivia game through the main activity's drawer. openTrivias builds the activity,
 * stores the controller and activity fields, opens drawer entry 3 and waits for the intro's level
 * buttons. startGame taps "empezar", waits for PreguntasTriviasFragment in R.id.container, and
 * idles 1500 ms so the first question appears. tap clicks the first answer slot whose label does
 * or does not start with "Correcta". The tests follow the chances text and the thermometer height
 * (66, 133, then 200 after one, two and three wrong answers), level changes, the return to the
 * intro, double taps, a stopped screen and a failed download.
 */
package com.torvotor.caivirtual.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.TestSupport;
import com.torvotor.caivirtual.activity.MainActivity;
import com.torvotor.caivirtual.data.LocalData;
import com.torvotor.caivirtual.utils.Constants;
import com.torvotor.caivirtual.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TriviasTest extends TestSupport {

    /**
     * These are the four answer slots, in the order tap scans them; the first slot that matches is
     * clicked.
     */
    private static final int[] SLOTS = {R.id.ly_respuesta1, R.id.ly_respuesta2, R.id.ly_respuesta3, R.id.ly_respuesta4};

    /**
     * The controller is kept so a test can pause, stop, start and resume the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Test
    public void introShowsMessageLevelsAndStartsTheGame() {
        openTrivias();
        assertEquals("Trivias", text(R.id.trivias_title));
        assertEquals("Pon a prueba tus conocimientos", text(R.id.trivias_subtitle));
        assertEquals("Responde y sube de nivel", text(R.id.trivias_description));
        assertEquals("Intermedio", text(R.id.trivia_btn_nivel_intermedio));
        assertEquals("Avanzado", text(R.id.trivia_btn_nivel_avanzado));
        waitFor(() -> image(R.id.trivia_img_nivel_basico) && image(R.id.trivia_img_nivel_intermedio)
                && image(R.id.trivia_img_nivel_avanzado));
        startGame();
        assertEquals("Basico", text(R.id.pregunta_txv_titulo_nivel));
        assertEquals("Quedán 3 oportunidades", text(R.id.pregunta_txv_oportunidades));
    }

    @Test
    public void answersCountChancesFillTheThermometerAndCompleteTheLevel() {
        openTrivias();
        startGame();
        View bar = activity.findViewById(R.id.indicator_termometro);
        // Before any answer the thermometer bar has a layout height of 0.
        assertEquals(0, bar.getLayoutParams().height);
        answer(false);
        assertEquals("Respuesta incorrecta", ShadowToast.getTextOfLatestToast());
        assertEquals("Quedan 2 oportunidades", text(R.id.pregunta_txv_oportunidades));
        // One wrong answer raises the bar to 66; the height is polled because it settles after the
        // tap is handled.
        waitFor(() -> bar.getHeight() == 66);
        View overlay = activity.findViewById(R.id.triviasResultado);
        // At most three right answers are given, and the loop stops as soon as the result overlay
        // appears.
        for (int i = 0; i < 3 && overlay.getVisibility() != View.VISIBLE; i++) {
            answer(true);
            assertEquals("Respuesta correcta", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("Basico", text(R.id.resultado_trivia_nivel));
        assertEquals("Felicitaciones, superaste el nivel", text(R.id.resultado_trivia_mensaje));
        waitFor(() -> image(R.id.resultado_trivia_imagen_nivel));
        activity.findViewById(R.id.buttonContinuar).performClick();
        // Idling 1500 ms after "Continuar" lets the overlay close and the next level's first
        // question appear.
        idleFor(1500);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("Intermedio", text(R.id.pregunta_txv_titulo_nivel));
        // Chances carry over between levels: the one wrong answer at Basico still leaves 2 at
        // Intermedio.
        assertEquals("Quedan 2 oportunidades", text(R.id.pregunta_txv_oportunidades));
    }

    @Test
    public void rightAnswersPassTheThreeLevelsAndContinuarReturnsToTheIntro() {
        openTrivias();
        startGame();
        View overlay = activity.findViewById(R.id.triviasResultado);
        StringBuilder levels = new StringBuilder();
        List<String> asked = new ArrayList<>();
        // Three levels of three questions need nine answers; the bound of 12 only stops an endless
        // loop if the game never returns to the intro.
        for (int i = 0; i < 12 && !(container() instanceof TriviasFragment); i++) {
            asked.add(text(R.id.preguntas_txv_pregunta));
            answer(true);
            assertEquals("Respuesta correcta", ShadowToast.getTextOfLatestToast());
            if (overlay.getVisibility() == View.VISIBLE) {
                // the seed has three questions a level: each is asked, once
                levels.append(text(R.id.resultado_trivia_nivel)).append(' ')
                        .append(new HashSet<>(asked).size()).append('/').append(asked.size()).append(' ');
                asked.clear();
                activity.findViewById(R.id.buttonContinuar).performClick();
                idleFor(1500);
            }
        }
        // Each pair reads distinct/asked, so "Basico 3/3" means three questions were asked at
        // Basico and none repeated.
        assertEquals("Basico 3/3 Intermedio 3/3 Avanzado 3/3 ", levels.toString());
        assertEquals(View.GONE, overlay.getVisibility());
        waitFor(() -> "Basico".equals(text(R.id.trivia_btn_nivel_basico)));
    }

    @Test
    public void spendingEveryChanceReturnsToTheIntro() {
        openTrivias();
        startGame();
        View overlay = activity.findViewById(R.id.triviasResultado);
        View bar = activity.findViewById(R.id.indicator_termometro);
        // Entry i is the chances text and bar height after i+1 wrong answers, e.g. after two: "Es
        // la última oportunidad" and 133.
        String[] chances = {"Quedan 2 oportunidades", "Es la última oportunidad", "Ya no quedan oportunidades"};
        int[] heights = {66, 133, 200};
        for (int i = 0; i < 3; i++) {
            // A result overlay left from an earlier step is dismissed before the next wrong tap.
            if (overlay.getVisibility() == View.VISIBLE) {
                activity.findViewById(R.id.buttonContinuar).performClick();
                idleFor(1500);
            }
            // read before idling: once the bar fills, the intro may already have replaced the game
            tap(false);
            assertEquals(chances[i], text(R.id.pregunta_txv_oportunidades));
            idleFor(1500);
            int height = heights[i];
            // A full bar may already have switched the screen to the intro, so either the expected
            // height or the intro ends the wait.
            waitFor(() -> bar.getHeight() >= height || container() instanceof TriviasFragment);
        }
        waitFor(() -> container() instanceof TriviasFragment);
        waitFor(() -> "Basico".equals(text(R.id.trivia_btn_nivel_basico)));
    }

    @Test
    public void aSecondTapBeforeTheNextQuestionShowsCountsNothing() {
        openTrivias();
        startGame();
        // The toast count is read first, so only toasts from these two taps are counted.
        int toasts = ShadowToast.shownToastCount();
        tap(false);
        tap(false);
        // The second tap comes before the next question is shown; it raises no toast and costs no
        // chance.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Quedan 2 oportunidades", text(R.id.pregunta_txv_oportunidades));
    }

    @Test
    public void quickWrongAnswersLoseOnlyOnceTheThermometerIsFull() {
        openTrivias();
        startGame();
        View bar = activity.findViewById(R.id.indicator_termometro);
        for (int i = 0; i < 3; i++)
            answer(false);
        // The bar passes 133 first; the intro may appear only after the bar is full, and the final
        // assert checks it ended at 200.
        waitFor(() -> bar.getLayoutParams().height >= 133);
        waitFor(() -> container() instanceof TriviasFragment);
        assertEquals(200, bar.getLayoutParams().height);
    }

    @Test
    public void losingWhileTheScreenIsStoppedShowsTheIntroOnReturn() throws InterruptedException {
        openTrivias();
        startGame();
        View bar = activity.findViewById(R.id.indicator_termometro);
        answer(false);
        answer(false);
        tap(false);
        // The activity is paused and stopped right after the third wrong tap, before any idling,
        // so the loss happens while the screen is stopped.
        controller.pause().stop();
        waitFor(() -> bar.getLayoutParams().height >= 133);
        waitFor(() -> bar.getLayoutParams().height == 200);
        // A real sleep gives background work time to finish before the main looper runs its queued
        // tasks.
        Thread.sleep(200);
        idleFor(100);
        // Coming back to the screen must show the intro that replaced the lost game.
        controller.start().resume();
        waitFor(() -> container() instanceof TriviasFragment);
    }

    @Test
    public void anErrorAnswerKeepsTheSavedQuestionsAndIsFetchedAgain() {
        openTrivias();
        startGame();
        // The questions file written by the first game is read now, so it can be compared after
        // the failed fetch.
        String saved = Utils.readFile(Constants.FILE_TRIVIAS);
        // Clearing the stored trivias data, then reopening the intro from the drawer, makes the
        // next start download the questions again.
        LocalData.setData(activity, LocalData.TAG_TRIVIAS, "");
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
        waitFor(() -> "Basico".equals(text(R.id.trivia_btn_nivel_basico)));
        // URL_BASE is a static field; pointing it at "/missing" makes the download return an error
        // answer.
        Constants.URL_BASE = server.url() + "/missing";
        activity.findViewById(R.id.trivia_btn_empezar).performClick();
        idleFor(1500);
        // After the failed download the game does not start, and the intro stays in the container.
        assertTrue(container() instanceof TriviasFragment);
        assertEquals(saved, Utils.readFile(Constants.FILE_TRIVIAS));
        // The error answer is not saved: the file keeps the earlier questions and the local data
        // stays empty.
        assertEquals("", LocalData.getData(activity, LocalData.TAG_TRIVIAS));
    }

    private void openTrivias() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 3, 3);
        waitFor(() -> "Basico".equals(text(R.id.trivia_btn_nivel_basico)));
    }

    private void startGame() {
        activity.findViewById(R.id.trivia_btn_empezar).performClick();
        waitFor(() -> container() instanceof PreguntasTriviasFragment);
        idleFor(1500);
    }

    /** Taps a right or a wrong answer of the question shown, then lets the next one fade in. */
    private void answer(boolean right) {
        tap(right);
        idleFor(1500);
    }

    private void tap(boolean right) {
        for (int id : SLOTS) {
            LinearLayout slot = (LinearLayout) activity.findViewById(id);
            // In the test data a right answer's label begins with "Correcta"; the first slot whose
            // label check equals right is clicked.
            if (((TextView) slot.getChildAt(0)).getText().toString().startsWith("Correcta") == right) {
                slot.performClick();
                return;
            }
        }
        // No slot matching the wanted kind of answer fails the test at once.
        throw new AssertionError("no such answer");
    }

    private Object container() {
        // R.id.container holds the current screen's fragment: the intro, the questions or another
        // screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean image(int id) {
        return ((ImageView) activity.findViewById(id)).getDrawable() != null;
    }
}
