/*
 * Lists the app's menu destinations, each with a numeric option code.
 */
package br.com.qualevex.amip002.enums;

public enum MenuEnum {
    INICIO, COMPRE_SITPASS, VEJA_HORARIOS,PLANEJE_VIAGEM, MEUS_ALARMES, FALE_CONOSCO,
    CONFIGURACOES, SOBRE, FAVORITO, BUSCA_ENDERECO, TRAJETO_ESCOLHIDO, PRIVACIDADE, MAPA_ACOMPANHAMENTO,
    WI_FI_VIDEO, WI_FI_ACCESS , SECURITY_WOMAN;

    /**
     * The code is the ordinal, so INICIO is 0 and FAVORITO is 8; reordering or inserting constants
     * changes these values.
     */
    public int getOpcao() {
        return ordinal();
    }
}
