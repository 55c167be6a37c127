/*
 * Calls the app's request services directly against the local server and checks the models they
 * parse. Each service reports through listeners, which write into an AtomicReference or a list
 * that the test polls with AppRodando.esperar. When a test passes the same setter for success and
 * error, an error arrives as an unexpected type, so the cast or the following assertion fails.
 */
package br.com.qualevex.amip002.servicos.rmtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.cyderio.framework.models.GeoPosicao;
import br.com.qualevex.amip002.AppRodando;
import br.com.qualevex.amip002.modelos.InformacaoLinha;
import br.com.qualevex.amip002.modelos.Onibus;
import br.com.qualevex.amip002.modelos.RespostaPontosHorarios;
import br.com.qualevex.amip002.modelos.SitPass;
import br.com.qualevex.amip002.modelos.Usuario;
import br.com.qualevex.amip002.sql.CadastroBancoServico;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.time.Clock;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servidor.Servidor;

/**
 * The app's own request services against the replacement server (stubs/servidor), started once per
 * JVM before Urls is first read, with its clock at a weekday 09:00.
 */
@RunWith(RobolectricTestRunner.class)
public class ServidorSubstitutoTest {

    @BeforeClass
    public static void iniciaServidor() throws Exception {
        // The server keeps its own zone but gets a fixed clock, so every test in the class sees
        // the same instant and the arrival predictions do not depend on when the suite runs.
        Servidor servidor = AppRodando.servidor();
        servidor.relogio = Clock.fixed(ZonedDateTime.of(2025, 6, 10, 9, 0, 0, 0, servidor.relogio.getZone()).toInstant(), servidor.relogio.getZone());
    }

    private static <T> T espera(AtomicReference<T> resposta) {
        // Waits up to 10 s; on timeout it returns null instead of failing, so the caller's cast or
        // assertion reports the problem.
        AppRodando.esperar(() -> resposta.get() != null, 10000);
        return resposta.get();
    }

    private static Context contexto() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void previsoesDoPontoVemDoServidor() throws Exception {
        AtomicReference<Object> resposta = new AtomicReference<>();
        new PontoRequisicaoServico(contexto()).obterPontosHorarios(1001, resposta::set, resposta::set);
        RespostaPontosHorarios ponto = (RespostaPontosHorarios) espera(resposta);
        assertTrue(ponto.isStatus());
        assertEquals(1001, ponto.getPontoOnibus().getId());
        InformacaoLinha linha = ponto.getListaLinhas().get(0);
        // Joins line, destination, arrival prediction and quality into one string, so a single
        // assertion covers all four fields.
        assertEquals("20 Setor Bueno 0 Tempo Real", linha.getLinha() + " " + linha.getDestino() + " "
                + linha.getProximo().getPrevisaoChegada() + " " + linha.getProximo().getQualidade());
    }

    @Test
    public void linhaQueNaoPassaNoPontoSoAvisaOErro() throws Exception {
        List<Object> respostas = new ArrayList<>();
        // Both callbacks add to the same list, so the size check proves exactly one callback ran
        // and the type check proves it was the error one.
        new PontoRequisicaoServico(contexto()).obterInfoLinha(1001, 7, respostas::add, respostas::add);
        AppRodando.esperar(() -> !respostas.isEmpty(), 10000);
        assertEquals(1, respostas.size());
        assertTrue(respostas.get(0) instanceof VolleyError);
    }

    @Test
    public void posicaoDoOnibusVemDoServidor() throws Exception {
        AtomicReference<Onibus> resposta = new AtomicReference<>();
        // Only a success listener is passed, so a failure shows up as a 10 s wait followed by a
        // null.
        new PontoOnibusRequisicaoServico().acompanhaOnibus(1008, 20101, resposta::set);
        Onibus onibus = espera(resposta);
        assertEquals("020", onibus.getLinha().getLinhaNumero());
        // 1e-6 is the tolerance for the parsed latitude.
        assertEquals(-16.68, onibus.getPosicaoGeopoint().getLatitude(), 1e-6);
        assertEquals("17", onibus.getPrevisao().getPrevisaoChegada());
    }

    @Test
    public void pontosDeVendaPertoDaPosicao() throws Exception {
        AtomicReference<Object> resposta = new AtomicReference<>();
        // The service returns the raw JSONObject, and the test parses it with Gson into the
        // service's RespostaServidor type; 0.5f is the search radius passed along.
        new SitPassRequisicaoServico().buscaSitPassProximos(new GeoPosicao(-16.6805, -49.2615), 0.5f, resposta::set, resposta::set);
        List<SitPass> pontos = new Gson().fromJson(((JSONObject) espera(resposta)).toString(), SitPassRequisicaoServico.RespostaServidor.class).getData();
        assertEquals(1, pontos.size());
        assertEquals("Banca Central", pontos.get(0).getNomeFantasia());
        assertEquals("Setor Central", pontos.get(0).getEndereco().getBairro());
    }

    @Test
    public void cadastroDoClienteDevolveOId() throws Exception {
        Usuario usuario = new Usuario();
        usuario.setStrNome("Ana Souza");
        usuario.setStrEmail("ana@exemplo.com");
        AtomicReference<Object> resposta = new AtomicReference<>();
        new CadastroRequisicaoServico(contexto()).enviarDados(usuario, resposta::set, resposta::set);
        Usuario cadastrado = (Usuario) espera(resposta);
        assertTrue(cadastrado.getId() > 0);
        // enviarDados also stores the returned user locally, so the database reports the same id
        // the server assigned.
        assertEquals(cadastrado.getId(), new CadastroBancoServico(contexto()).obterDados().getId());
    }
}
