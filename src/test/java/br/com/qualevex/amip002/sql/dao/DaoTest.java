/*
 * Runs the SQLite DAOs against the app's DataBase in Robolectric: save, read by id, read by
 * column, and the specific queries of PlanejarViagemDao, AlarmeDao and BairroDao. It also checks
 * that LinhaDao leaves no open transaction after a failed save. The helpers trajeto and bairro
 * fill only the fields those queries read.
 */
package br.com.qualevex.amip002.sql.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import br.com.qualevex.amip002.modelos.Alarme;
import br.com.qualevex.amip002.modelos.Bairro;
import br.com.qualevex.amip002.modelos.Linha;
import br.com.qualevex.amip002.modelos.PlanejarViagem;
import br.com.qualevex.amip002.sql.DataBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static PlanejarViagem trajeto(String origem, String destino, String tipo) {
        PlanejarViagem p = new PlanejarViagem();
        p.setEnderecoOrigem(origem);
        p.setEnderecoDestino(destino);
        p.setTipo(tipo);
        // Each route is stamped with the current time as its history date.
        p.setDataHistorico(Calendar.getInstance());
        return p;
    }

    @Test
    public void favoritoSalvoEhOUltimoDosFavoritosEVoltaPeloId() {
        PlanejarViagemDao dao = new PlanejarViagemDao(context);
        dao.salvar(trajeto("Praça Cívica", "Setor Bueno", "b"));
        dao.salvar(trajeto("Setor Oeste", "Campinas", "a"));
        // Same route as the first but with type "a": it becomes a second favorite, while the "b"
        // row stays the only history entry.
        dao.salvar(trajeto("Praça Cívica", "Setor Bueno", "a"));

        List<PlanejarViagem> favoritos = dao.recuperaPorParametro("tipo_favorito", "a");
        assertEquals(2, favoritos.size());
        // The last favorite in the returned order is the one saved last, and it reads back by its
        // id.
        PlanejarViagem ultimo = dao.recuperarPorID(favoritos.get(favoritos.size() - 1).getId());
        assertEquals("Praça Cívica", ultimo.getEnderecoOrigem());
        assertEquals("Setor Bueno", ultimo.getEnderecoDestino());
        assertEquals(1, dao.recuperarDezUltimosHistoricos().size());

        // Deleting removes only that row, so the other favorite remains.
        dao.deletar(ultimo);
        assertNull(dao.recuperarPorID(ultimo.getId()));
        assertEquals(1, dao.recuperaPorParametro("tipo_favorito", "a").size());
    }

    @Test
    public void alarmeVoltaComHorarioEIntentEOsDisparadosSaoAchados() {
        AlarmeDao dao = new AlarmeDao(context);
        Calendar horario = Calendar.getInstance();
        horario.set(Calendar.HOUR_OF_DAY, 7);
        horario.set(Calendar.MINUTE, 30);
        Intent intent = new Intent("ALARME_DISPARADO");
        // Eight entries indexed by Calendar day constants (SUNDAY is 1 through SATURDAY is 7),
        // with index 0 unused; the 1s mark Monday to Friday.
        intent.putIntegerArrayListExtra("dias_repeticao", new ArrayList<>(Arrays.asList(0, 0, 1, 1, 1, 1, 1, 0)));
        intent.putExtra("idAlarme", 4242);
        Alarme alarme = new Alarme();
        // The id is set by hand, and recuperarPorID looks the alarm up by that same value.
        alarme.setId(4242);
        alarme.setNumeroPonto(1234);
        alarme.setNumerolinha("20");
        alarme.setAtivo(true);
        alarme.setDatHorario(horario);
        alarme.setIntentAlarme(intent);
        dao.salvar(alarme);
        Alarme outro = new Alarme();
        outro.setId(4343);
        outro.setDispararAlarme(true);
        outro.setDatHorario(horario);
        outro.setIntentAlarme(new Intent("ALARME_DISPARADO"));
        dao.salvar(outro);

        Alarme lido = dao.recuperarPorID(4242);
        assertEquals(1234, lido.getNumeroPonto());
        assertTrue(lido.isAtivo());
        assertEquals(30, lido.getDatHorario().get(Calendar.MINUTE));
        assertEquals(4242, lido.getIntentAlarme().getIntExtra("idAlarme", 0));
        // Calendar.MONDAY is 2, and entry 2 of the stored list is 1, so the repeat days survive
        // the round trip through the intent.
        assertEquals(Integer.valueOf(1), lido.getIntentAlarme().getIntegerArrayListExtra("dias_repeticao").get(Calendar.MONDAY));

        // The boolean flag is stored as 1, so it is queried with the string "1"; only outro set
        // it.
        List<Alarme> disparados = dao.recuperaPorParametro("disparar_alarme", "1");
        assertEquals(1, disparados.size());
        assertEquals(4343, disparados.get(0).getId());
    }

    @Test
    public void bairroMaisRecenteDaCidadeDecideAAtualizacao() {
        BairroDao dao = new BairroDao(context);
        long agora = System.currentTimeMillis();
        // The L suffix keeps the product in long: 40 × 24 × 3600 × 1000 = 3,456,000,000, which
        // exceeds Integer.MAX_VALUE (2,147,483,647).
        dao.salvar(bairro(1, 1, agora - 40L * 24 * 3600 * 1000));
        dao.salvar(bairro(2, 1, agora));
        dao.salvar(bairro(3, 2, agora - 90L * 24 * 3600 * 1000));

        assertEquals(2, dao.recuperaPorParametro("id_cidade", "1").size());
        // Within city 1, the row updated now (id 2) beats the one updated 40 days ago (id 1); city
        // 2's row is not considered.
        assertEquals(2, dao.recuperarUltimoBairroAtualizado("1").getId());
        assertEquals(1, dao.recuperarUltimoBairroAtualizado("1").getIdCidade());
        // A city with no rows yields null rather than an exception.
        assertNull(dao.recuperarUltimoBairroAtualizado("9"));
    }

    @Test
    public void linhaQueFalhaAoSalvarNaoDeixaATransacaoAberta() {
        LinhaDao dao = new LinhaDao(context);
        // The writable database is taken only to inspect its transaction state after each save.
        SQLiteDatabase banco = DataBase.getInstance(context).getWritableDatabase();
        Linha linha = new Linha();
        linha.setId("20A"); // a chave INTEGER recusa o texto
        dao.salvar(linha);
        // The rejected insert must not leave a transaction open that would block later writes.
        assertFalse(banco.inTransaction());
        linha.setId("20");
        // The batch fails on its null element after one valid row, and again no transaction may
        // remain open.
        dao.salvar(Arrays.asList(linha, null));
        assertFalse(banco.inTransaction());
    }

    private static Bairro bairro(int id, int idCidade, long atualizacao) {
        Bairro b = new Bairro();
        b.setId(id);
        b.setIdCidade(idCidade);
        b.setNomeCompleto("Setor " + id);
        Calendar data = Calendar.getInstance();
        data.setTimeInMillis(atualizacao);
        b.setDataAtualizacao(data);
        return b;
    }
}
