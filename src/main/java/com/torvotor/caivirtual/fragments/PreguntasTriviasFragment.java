/*
 * Runs a three-level multiple-choice trivia game inside one fragment. The question list and the
 * level texts and images arrive as Bundle arguments from newInstance. onCreateView binds the
 * views, starts level 1 and shows its first question. Each tap on an answer goes to setAnswer,
 * which counts the answer and, when it is wrong, spends a chance and grows the thermometer bar on
 * a worker thread; it then either fades in the next question or shows the level result overlay.
 * The isAnimation flag, raised and cleared by the fade listeners, keeps taps out while the slots
 * are being refilled, and running out of chances or continuing past level 3 replaces this fragment
 * with TriviasFragment.
 */
package com.torvotor.caivirtual.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.models.MessageTriviasModel;
import com.torvotor.caivirtual.models.TriviasModel;
import com.torvotor.caivirtual.utils.ImageManager;

import java.util.ArrayList;
import java.util.Collections;

public class PreguntasTriviasFragment extends Fragment {

    TextView tvPregunta;
    TextView tvRespuesta1;
    TextView tvRespuesta2;
    TextView tvRespuesta3;
    TextView tvRespuesta4;
    LinearLayout lyRespuesta1;
    LinearLayout lyRespuesta2;
    LinearLayout lyRespuesta3;
    LinearLayout lyRespuesta4;
    ImageView imgTermometro;
    ImageView imgNivel1;
    ImageView imgNivel2;
    ImageView imgNivel3;
    View indicatorTermometro;
    TextView tvTituloNivel;
    TextView tvOportunidadesFaltantes;
    /**
     * Bar height from the layout, in pixels, read once in onCreateView before the bar is collapsed
     * to 0; the bar grows back toward it as chances are lost.
     */
    int fullHeight = 0;
    /**
     * The starting number of chances, kept so setSizeTermometro can scale the bar; attempts counts
     * down from the same value and is not refilled between levels.
     */
    int fullAttempts = 0;
    Button btnReintentar;

    private MessageTriviasModel mMessageTriviasModel = new MessageTriviasModel();
    private ArrayList<TriviasModel> mTriviasModel = new ArrayList<>();
    private ArrayList<TriviasModel> levelTriviasModel = new ArrayList<>();
    /**
     * Index into levelTriviasModel of the question on screen; -1 means no question of the current
     * level has been chosen yet.
     */
    private int currentTrivia = -1;
    private int level = 0;
    /**
     * Answers given in the current level, right or wrong; reset to 0 only when Continue moves on
     * to the next level.
     */
    private int responseSelect = 0;
    private int attempts = 0;
    /**
     * True while a fade is running; the four answer listeners ignore taps while it is set.
     */
    private boolean isAnimation = false;

    /**
     * The lists go into the Bundle so the system can hand them back if it recreates the fragment;
     * onCreateView reads them by the same keys, so the fragment must be built through this method.
     */
    public static PreguntasTriviasFragment newInstance(ArrayList<TriviasModel> mTriviasModel, MessageTriviasModel mMessageTriviasModel) {
        PreguntasTriviasFragment fragment = new PreguntasTriviasFragment();
        Bundle args = new Bundle();
        args.putSerializable("mTriviasModel", mTriviasModel);
        args.putSerializable("mMessageTriviasModel", mMessageTriviasModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unchecked casts: the objects must be the list and model that newInstance stored under
        // these keys.
        mTriviasModel = (ArrayList<TriviasModel>) getArguments().getSerializable("mTriviasModel");
        mMessageTriviasModel = (MessageTriviasModel) getArguments().getSerializable("mMessageTriviasModel");

        View rootView = inflater.inflate(R.layout.fragment_preguntas, container, false);
        tvPregunta = (TextView) rootView.findViewById(R.id.preguntas_txv_pregunta);
        tvRespuesta1 = (TextView) rootView.findViewById(R.id.pregunta_txv_respuesta1);
        tvRespuesta2 = (TextView) rootView.findViewById(R.id.pregunta_txv_respuesta2);
        tvRespuesta3 = (TextView) rootView.findViewById(R.id.pregunta_txv_respuesta3);
        tvRespuesta4 = (TextView) rootView.findViewById(R.id.pregunta_txv_respuesta4);
        lyRespuesta1 = (LinearLayout) rootView.findViewById(R.id.ly_respuesta1);
        lyRespuesta2 = (LinearLayout) rootView.findViewById(R.id.ly_respuesta2);
        lyRespuesta3 = (LinearLayout) rootView.findViewById(R.id.ly_respuesta3);
        lyRespuesta4 = (LinearLayout) rootView.findViewById(R.id.ly_respuesta4);
        imgTermometro = (ImageView) rootView.findViewById(R.id.pregunta_img_termometro);
        imgNivel1 = (ImageView) rootView.findViewById(R.id.pregunta_img_nivel_basico);
        imgNivel2 = (ImageView) rootView.findViewById(R.id.pregunta_img_nivel_intermedio);
        imgNivel3 = (ImageView) rootView.findViewById(R.id.pregunta_img_nivel_avanzado);
        ImageManager.displayImage(mMessageTriviasModel.getImagePNivel1(), imgNivel1, ImageManager.getDisplayOptions());
        ImageManager.displayImage(mMessageTriviasModel.getImagePNivel2(), imgNivel2, ImageManager.getDisplayOptions());
        ImageManager.displayImage(mMessageTriviasModel.getImagePNivel3(), imgNivel3, ImageManager.getDisplayOptions());
        indicatorTermometro = rootView.findViewById(R.id.indicator_termometro);
        tvTituloNivel = (TextView) rootView.findViewById(R.id.pregunta_txv_titulo_nivel);
        tvOportunidadesFaltantes = (TextView) rootView.findViewById(R.id.pregunta_txv_oportunidades);
        btnReintentar = (Button) rootView.findViewById(R.id.preguntas_btn_reintentar);
        lyRespuesta1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the 1-based position, as a string, of the response shown in this
                // slot, written when the question was filled in.
                if (!isAnimation)
                    setAnswer((String)v.getTag());
            }
        });
        lyRespuesta2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAnimation)
                    setAnswer((String)v.getTag());
            }
        });
        lyRespuesta3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAnimation)
                    setAnswer((String)v.getTag());
            }
        });
        lyRespuesta4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAnimation)
                    setAnswer((String)v.getTag());
            }
        });

        // Both counts parse the same string, which must be a whole number or parseInt throws;
        // attempts is spent as answers go wrong, fullAttempts stays fixed.
        attempts = Integer.parseInt(mMessageTriviasModel.getMaximo_de_intentos());
        fullAttempts = Integer.parseInt(mMessageTriviasModel.getMaximo_de_intentos());
        // The height is read before it is set to 0, so it must be a fixed size in the layout; it
        // is the full-bar target used in setSizeTermometro.
        fullHeight = indicatorTermometro.getLayoutParams().height;
        indicatorTermometro.getLayoutParams().height = 0;
        // upLevel must run first: it fills levelTriviasModel and sets currentTrivia to -1, so the
        // increment in selectTrivia points at index 0.
        upLevel();
        selectTrivia();
        tvOportunidadesFaltantes.setText("Quedán " + mMessageTriviasModel.getMaximo_de_intentos() + " oportunidades");
        return rootView;
    }

    /**
     * Resets currentTrivia to -1 and rebuilds levelTriviasModel from the questions whose level
     * string parses to the new level. Levels above 3 change no title or image.
     */
    private void upLevel(){
        currentTrivia = -1;
        level++;
        if (level == 1) {
            tvTituloNivel.setText(mMessageTriviasModel.getNameNivel1());
            imgNivel1.setVisibility(View.VISIBLE);
            imgNivel2.setVisibility(View.GONE);
            imgNivel3.setVisibility(View.GONE);
        }else if (level == 2) {
            tvTituloNivel.setText(mMessageTriviasModel.getNameNivel2());
            imgNivel1.setVisibility(View.GONE);
            imgNivel2.setVisibility(View.VISIBLE);
            imgNivel3.setVisibility(View.GONE);
        }else if (level == 3) {
            tvTituloNivel.setText(mMessageTriviasModel.getNameNivel3());
            imgNivel1.setVisibility(View.GONE);
            imgNivel2.setVisibility(View.GONE);
            imgNivel3.setVisibility(View.VISIBLE);
        }
        // Every question's level must be a numeric string, and each level needs at least one
        // question, because the end of each fade reads index currentTrivia of this list.
        levelTriviasModel.clear();
        for (int i = 0; i < mTriviasModel.size(); i++){
            if (Integer.parseInt(mTriviasModel.get(i).getLevel()) == level) {
                levelTriviasModel.add(mTriviasModel.get(i));
            }
        }
        // Shuffling gives a new question order each time a level starts.
        Collections.shuffle(levelTriviasModel);
    }

    private void selectTrivia(){
        // After upLevel this makes the first shown index 0, and each later question is at index
        // responseSelect.
        currentTrivia++;
        // Taps wait until the next question is in its slots.
        isAnimation = true;
        // The Handler is created on the UI thread here, so the fades start on that thread after
        // 200 ms.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each of the five views gets its own fade-out, and the slots are refilled in its
                // end callback.
                animateHide(tvPregunta);
                animateHide(lyRespuesta1);
                animateHide(lyRespuesta2);
                animateHide(lyRespuesta3);
                animateHide(lyRespuesta4);
            }
        }, 200);
    }

    private void animateHide(final View view){
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        mAlphaAnimation.setDuration(500);
        mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This runs once for each of the five fading views, so the answers are reshuffled
                // each time and the last fade to end decides the order shown; text and tag are set
                // together, so they stay matched.
                tvPregunta.setText(levelTriviasModel.get(currentTrivia).getTitle());
                ArrayList<Integer> numbers = new ArrayList<Integer>();
                for (int i = 0; i < 4; i++) {
                    numbers.add(i);
                }
                // Example: if numbers becomes [2, 0, 3, 1], slot 1 shows response index 2 with tag
                // "3" and slot 4 shows index 1 with tag "2". The response list needs at least four
                // entries.
                Collections.shuffle(numbers);
                tvRespuesta1.setText(levelTriviasModel.get(currentTrivia).getResponse().get(numbers.get(0)));
                lyRespuesta1.setTag(String.valueOf(numbers.get(0) + 1));
                tvRespuesta2.setText(levelTriviasModel.get(currentTrivia).getResponse().get(numbers.get(1)));
                lyRespuesta2.setTag(String.valueOf(numbers.get(1) + 1));
                tvRespuesta3.setText(levelTriviasModel.get(currentTrivia).getResponse().get(numbers.get(2)));
                lyRespuesta3.setTag(String.valueOf(numbers.get(2) + 1));
                tvRespuesta4.setText(levelTriviasModel.get(currentTrivia).getResponse().get(numbers.get(3)));
                lyRespuesta4.setTag(String.valueOf(numbers.get(3) + 1));
                isAnimation = false;
                // The fade-out is not held after it ends, so the view would jump back to full
                // opacity; the fade-in starts at once from 0 instead.
                animateShow(view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        view.startAnimation(mAlphaAnimation);
    }

    private void animateShow(View view){
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        mAlphaAnimation.setDuration(500);
        mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        view.startAnimation(mAlphaAnimation);
    }

    public void setAnswer(String response){
        // Chances are shared by all levels. Once they reach 0, each tap only shows this message,
        // since no new question is loaded.
        if (attempts <= 0){
            Toast.makeText(getActivity(), "Ya no quedan oportunidades", Toast.LENGTH_LONG).show();
        }else {
            // Every answer counts toward finishing the level, right or wrong; only wrong ones
            // spend a chance.
            responseSelect++;
            levelTriviasModel.get(currentTrivia).setFinish(true);
            if (response.equals(levelTriviasModel.get(currentTrivia).getCorrect())){
                Toast.makeText(getActivity(), "Respuesta correcta", Toast.LENGTH_SHORT).show();
            }else{
                // Example with 3 chances: the first wrong answer leaves 2 and the count is shown,
                // the next leaves 1 and shows the last-chance text, and the third leaves 0.
                attempts--;
                Toast.makeText(getActivity(), "Respuesta incorrecta", Toast.LENGTH_SHORT).show();
                // Called after the decrement, so the bar's target already reflects this lost
                // chance.
                setSizeTermometro();
                if (attempts > 1) {
                    tvOportunidadesFaltantes.setText("Quedan " + String.valueOf(attempts) + " oportunidades");
                } else if (attempts > 0) {
                    tvOportunidadesFaltantes.setText("Es la última oportunidad");
                } else {
                    tvOportunidadesFaltantes.setText("Ya no quedan oportunidades");
                }
            }
            // At 0 no next question is loaded; the bar thread opens dialogLose once the bar is
            // full.
            if (attempts > 0) {
                // At most 10 answers per level. Because the next index is responseSelect, the size
                // bound keeps it inside the list; with 5 questions, indices 0 to 4 are shown and
                // the fifth answer completes the level.
                if (responseSelect < 10 && responseSelect < levelTriviasModel.size()) {
                    selectTrivia();
                } else {
                    levelCompleted();
                }
            }
        }
    }

    public void setSizeTermometro() {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorTermometro.getLayoutParams();
        // Multiplying before dividing keeps integer precision. Example: fullHeight 300,
        // fullAttempts 3, attempts 2 gives 100.
        final int tamanio = fullHeight*(fullAttempts-attempts)/fullAttempts;
        // The chances left after this answer; a later wrong answer changes the field meanwhile.
        final int left = attempts;

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                // One thread at a time moves the bar, each to the size of its own answer.
                synchronized (params) {
                    // From setAnswer, left is always below fullAttempts, since a chance has just
                    // been spent; the other branch lowers the bar back to 0.
                    if(left < fullAttempts){
                        // Grows the bar by one pixel every 10 ms on a worker thread. Only the
                        // setLayoutParams call is posted to the UI thread, through the bar itself,
                        // which needs no activity; params itself is changed here.
                        while(params.height < tamanio) {
                            // Example: growing from 100 to 200 px takes 100 steps, about one
                            // second.
                            params.height = params.height + 1;
                            indicatorTermometro.post(new Runnable() {

                                @Override
                                public void run() {
                                    indicatorTermometro.setLayoutParams(params);
                                }
                            });

                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Only the answer that used the last chance posts dialogLose, and only
                        // after its fill reaches the full height; earlier fills finish first
                        // because they hold the same lock.
                        if(left <= 0){
                            // The screen is changed on the UI thread.
                            indicatorTermometro.post(new Runnable() {

                                @Override
                                public void run() {
                                    dialogLose();
                                }
                            });
                        }

                    }else{
                        while(params.height > 0) {
                            params.height = params.height - 1;
                            indicatorTermometro.post(new Runnable() {

                                @Override
                                public void run() {
                                    indicatorTermometro.setLayoutParams(params);
                                }
                            });

                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }


            }
        });
        thread.start();
    }

    public void levelCompleted(){
        // The result overlay and the Continue button live in the activity's layout, not in this
        // fragment's view, so they are found through getActivity().
        final View triviasResultado = getActivity().findViewById(R.id.triviasResultado);
        TextView tvMensajeResultado = (TextView) triviasResultado.findViewById(R.id.resultado_trivia_mensaje);
        TextView tvNivel = (TextView) triviasResultado.findViewById(R.id.resultado_trivia_nivel);
        ImageView ivImagenNivel = (ImageView) triviasResultado.findViewById(R.id.resultado_trivia_imagen_nivel);
        if(level == 1) {
            ImageManager.displayImage(mMessageTriviasModel.getImageGNivel1(), ivImagenNivel, ImageManager.getDisplayOptions());
            tvNivel.setText(mMessageTriviasModel.getNameNivel1());
        }else if(level == 2){
            ImageManager.displayImage(mMessageTriviasModel.getImageGNivel2(), ivImagenNivel, ImageManager.getDisplayOptions());
            tvNivel.setText(mMessageTriviasModel.getNameNivel2());
        }else if(level == 3){
            ImageManager.displayImage(mMessageTriviasModel.getImageGNivel3(), ivImagenNivel, ImageManager.getDisplayOptions());
            tvNivel.setText(mMessageTriviasModel.getNameNivel3());
        }
        tvMensajeResultado.setText(mMessageTriviasModel.getMensaje_de_felicitacion());

        Button btnContinuar = (Button) getActivity().findViewById(R.id.buttonContinuar);
        // Setting the listener again for each level replaces the previous one, so a tap always
        // acts on the level that was just completed.
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // level still holds the completed level when this runs; after level 3 the game
                // returns to TriviasFragment.
                if(level == 3){
                    animateResultHide(triviasResultado);
                    Fragment fragment = new TriviasFragment();
                    FragmentManager frgManager = getFragmentManager();
                    frgManager.beginTransaction().replace(R.id.container, fragment).commit();
                }else {
                    animateResultHide(triviasResultado);
                    // responseSelect is cleared before upLevel so the next level's limit check
                    // starts from 0, while attempts and the bar are carried over.
                    responseSelect = 0;
                    upLevel();
                    selectTrivia();
                }
            }
        });

        animateResultShow(triviasResultado);
    }

    private void animateResultShow(final View view){
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        mAlphaAnimation.setDuration(500);
        mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimation = true;
                // animateResultShow has already made the overlay visible: a GONE view is not
                // drawn, so its fade would never start.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        view.setVisibility(View.VISIBLE);
        view.startAnimation(mAlphaAnimation);
    }

    private void animateResultHide(final View view){
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        mAlphaAnimation.setDuration(500);
        mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimation = false;
                // Hiding the view at the end keeps it from reappearing at full opacity, since the
                // fade is not held after it ends.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        view.startAnimation(mAlphaAnimation);
    }

    public void dialogLose(){
        // The bar fills after the last answer: by then the user may have left this screen, or the
        // activity may be stopped, when a plain commit would throw.
        if (!isAdded())
            return;
        Fragment fragment = new TriviasFragment();
        FragmentManager frgManager = getFragmentManager();
        frgManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }
}
