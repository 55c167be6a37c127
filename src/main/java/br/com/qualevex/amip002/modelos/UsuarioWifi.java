package br.com.qualevex.amip002.modelos;

import br.com.qualevex.amip002.sql.Entidade;

/**
 * The CPF and birth date given for the bus Wi-Fi; the id is the user's id.
 */
public class UsuarioWifi implements Entidade {

    private int id;
    private String cpf;
    private String dataNascimento;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getDataNascimento() {
        return dataNascimento;
    }

    public void setDataNascimento(String dataNascimento) {
        this.dataNascimento = dataNascimento;
    }
}
