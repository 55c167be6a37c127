package br.com.qualevex.amip002.controles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.qualevex.amip002.AppRodando;
import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.activities.fragment_activity.PontosFragment;
import br.com.qualevex.amip002.enums.MenuEnum;
import br.com.qualevex.amip002.modelos.PontoLinha;
import br.com.qualevex.amip002.sql.dao.PontoLinhaDao;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Horários do ponto: o número do ponto dá as linhas e as previsões do servidor, puxar a tela
 * atualiza, a estrela guarda a linha favorita.
 */
@RunWith(RobolectricTestRunner.class)
public class PontoControleTest {

    private static final ZoneId ZONA = ZoneId.of("America/Sao_Paulo");

    /** Fixa o relógio do servidor numa terça-feira, 10/06/2025, à hora dada. */
    static void hora(int h, int m) throws Exception {
        AppRodando.servidor().relogio = Clock.fixed(ZonedDateTime.of(2025, 6, 10, h, m, 0, 0, ZONA).toInstant(), ZONA);
    }

    @After
    public void relogioDeVolta() throws Exception {
        AppRodando.servidor().relogio = Clock.system(ZONA);
    }

    /** Abre os horários pelo número do ponto no diálogo do início. */
    static PontosFragment abrePonto(MainActivity activity, String numero) {
        Dialog inicio = AppRodando.dialogo();
        ((EditText) inicio.findViewById(R.id.et_number_stop)).setText(numero);
        inicio.findViewById(R.id.btn_stop).performClick();
        assertTrue(AppRodando.esperar(() -> AppRodando.textos(activity).contains("Ponto " + numero), 8000));
        return AppRodando.fragmento(activity, PontosFragment.class);
    }

    @Test
    public void numeroDoPontoMostraPrevisoesQueAtualizamEFavoritaLinha() throws Exception {
        hora(8, 0);
        MainActivity activity = AppRodando.iniciar().get();
        PontosFragment tela = abrePonto(activity, "1003");
        List<String> textos = AppRodando.textos(activity);
        assertTrue(textos.toString(), textos.containsAll(List.of("Avenida Central, 340 - Setor Central", "020", "Setor Bueno", "4", "19", "Terminal Centro", "< 1", "14")));

        tela.listLinhas.getChildAt(1).findViewById(R.id.relative_favorito).performClick();
        boolean favorita = false;
        for (PontoLinha pl : new PontoLinhaDao(activity).recuperaPorParametro("numero_ponto", "1003")) {
            favorita |= "20".equals(pl.getNumeroLinha()) && pl.isFavorito();
        }
        assertTrue(favorita);

        // dois minutos depois, puxar a tela busca de novo; a estrela volta marcada
        hora(8, 2);
        puxarParaAtualizar(tela.swipeRefreshLayout);
        assertTrue(AppRodando.esperar(() -> AppRodando.textos(activity).containsAll(List.of("2", "17", "12", "27")), 8000));
        assertEquals("favorito_ativado", tela.listLinhas.getChildAt(1).findViewById(R.id.relative_favorito).getTag());

        // voltar para a busca: a atualização automática (a cada minuto) não traz o ponto de volta
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(AppRodando.esperar(() -> tela.linearBuscarPonto.getVisibility() != View.VISIBLE, 3000));
    }

    @Test
    public void numeroEmBrancoPontoSemPartidasOuDesconhecidoAvisam() throws Exception {
        hora(2, 0);
        MainActivity activity = AppRodando.iniciar().get();
        AppRodando.dialogo().dismiss();
        activity.mDrawerList.performItemClick(null, MenuEnum.VEJA_HORARIOS.ordinal() + 1, 0);
        AppRodando.esperar(() -> false, 300);
        PontosFragment tela = AppRodando.fragmento(activity, PontosFragment.class);

        tela.btnEnviar.performClick();
        assertEquals(activity.getString(R.string.aviso_numero_branco), mensagem());

        // às 2h nenhuma linha passa: vale o aviso do servidor
        tela.editPonto.setText("1003");
        tela.btnEnviar.performClick();
        assertTrue(AppRodando.esperar(() -> "Não há partidas previstas para este ponto no momento.".equals(mensagem()), 8000));

        // ponto que o servidor não conhece: erro e a busca de volta
        tela.editPonto.setText("9999");
        tela.btnEnviar.performClick();
        assertTrue(AppRodando.esperar(() -> activity.getString(R.string.erro_desconhecido).equals(mensagem()), 8000));
        assertEquals(View.VISIBLE, tela.linearBuscarPonto.getVisibility());
    }

    /** A mensagem do diálogo aberto, que é fechado. */
    static String mensagem() {
        Dialog d = AppRodando.dialogo();
        if (d == null) {
            return null;
        }
        TextView m = d.findViewById(android.R.id.message);
        d.dismiss();
        return m == null ? null : m.getText().toString();
    }

    /**
     * O gesto de puxar: a SwipeRefreshLayout avisa o seu ouvinte ao fim de uma animação que o
     * Robolectric não desenha, então o ouvinte é chamado como ela o chamaria.
     */
    private static void puxarParaAtualizar(SwipeRefreshLayout swipe) throws Exception {
        Field ouvinte = SwipeRefreshLayout.class.getDeclaredField("mListener");
        ouvinte.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ouvinte.get(swipe)).onRefresh();
    }
}
