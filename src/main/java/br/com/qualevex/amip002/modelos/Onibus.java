/*
 * Record with text fields and nested Posicao, LinhaPosicao, Destino, PontoParada and Previsao
 * objects, each of which only exposes getters. getPosicaoGeopoint turns the Posicao latitude and
 * longitude strings into a GeoPosicao and caches it. Fields share names with their nested types,
 * and in expressions such as Posicao.getLatitude() Java resolves the name to the field, not the
 * type.
 */
package br.com.qualevex.amip002.modelos;

import br.com.cyderio.framework.models.GeoPosicao;

public class Onibus {

    protected String Numero;
    protected String Acessivel;
    protected String Situacao;
    protected Posicao Posicao;
    protected LinhaPosicao Linha;
    protected Destino Destino;
    protected PontoParada PontoParada;
    protected Previsao Previsao;
    protected GeoPosicao posicaoGeopoint;

    public GeoPosicao getPosicaoGeopoint() {
        // Builds the GeoPosicao once and caches it. If Posicao is null or the constructor throws,
        // the error is printed, null is returned and the next call tries again. setPosicao does
        // not clear the cache, so a new Posicao has no effect here until setPosicaoGeopoint(null)
        // is called.
        if (posicaoGeopoint == null) {
            try {
                posicaoGeopoint = new GeoPosicao(Posicao.getLatitude(), Posicao.getLongitude());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return posicaoGeopoint;
    }

    public void setPosicaoGeopoint(GeoPosicao posicaoGeopoint) {
        this.posicaoGeopoint = posicaoGeopoint;
    }

    public Previsao getPrevisao() {
        return Previsao;
    }

    public void setPrevisao(Previsao previsao) {
        Previsao = previsao;
    }

    public PontoParada getPontoParada() {
        return PontoParada;
    }

    public void setPontoParada(PontoParada pontoParada) {
        PontoParada = pontoParada;
    }

    public Destino getDestino() {
        return Destino;
    }

    public void setDestino(Destino destino) {
        Destino = destino;
    }

    public LinhaPosicao getLinha() {
        return Linha;
    }

    public void setLinha(LinhaPosicao linha) {
        Linha = linha;
    }

    public String getNumero() {
        return Numero;
    }

    public void setNumero(String numero) {
        Numero = numero;
    }

    public String getSituacao() {
        return Situacao;
    }

    public void setSituacao(String situacao) {
        Situacao = situacao;
    }

    public String getAcessivel() {
        return Acessivel;
    }

    public void setAcessivel(String acessivel) {
        Acessivel = acessivel;
    }

    public Posicao getPosicao() {
        return Posicao;
    }

    public void setPosicao(Posicao posicao) {
        Posicao = posicao;
    }

    /**
     * These nested classes are non-static, so creating one in code needs an enclosing Onibus
     * instance.
     */
    protected class Posicao {

        private String Latitude;
        private String Longitude;

        public String getLatitude() { return Latitude; }

        public String getLongitude() { return Longitude; }

    }

    protected class Destino {
        private String DestinoNome;

        public String getDestinoNome() {
            return DestinoNome;
        }
    }

    public class LinhaPosicao {
        private String LinhaNumero;
        private String LinhaItinerario;

        public String getLinhaNumero() {

            // Left-pads with zeros to at least three characters and stores the padded value, so
            // later calls skip the loop: "7" becomes "007", while "1234" is unchanged. LinhaNumero
            // must be non-null.
            while (LinhaNumero.length() < 3) {
                LinhaNumero = "0" + LinhaNumero;
            }
            return LinhaNumero;
        }

        public String getLinhaItinerario() {
            return LinhaItinerario;
        }

    }

    public class PontoParada {

        private String PontoEndereco;
        private String PontoId;

        public String getPontoEndereco() {
            return PontoEndereco;
        }

        public String getPontoId() {
            return PontoId;
        }

    }

    public class Previsao {

        private String HoraChegadaPrevista;
        private String PrevisaoChegada;

        public String getHoraChegadaPrevista() {
            return HoraChegadaPrevista;
        }

        public String getPrevisaoChegada() {
            return PrevisaoChegada;
        }

    }

}
