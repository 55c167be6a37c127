/*
 * Maps the three pass types to text labels and back.
 */
package br.com.qualevex.amip002.enums;

public enum TipoSitPass {
    BILHETE("Bilhete"), RECARGA("Recarga"), BILHETERECARGA("RecargaEBilhete");

    private String opcao;

    TipoSitPass(String opcao) {
        this.opcao = opcao;
    }

    public String getOpcao() {
        return opcao;
    }

    /**
     * Matching ignores case, so "recargaebilhete" returns BILHETERECARGA; an unknown label returns
     * null, and opcao must not be null.
     */
    public static TipoSitPass getEnum(String opcao) {
        for (TipoSitPass value : TipoSitPass.values()) {
            if (value.getOpcao().toLowerCase().equals(opcao.toLowerCase()))
                return value;
        }
        return null;
    }
}
