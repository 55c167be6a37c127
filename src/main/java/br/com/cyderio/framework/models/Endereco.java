/*
 * Holds one address with its position and the geocoder it came from, carries it between Android
 * components as a Parcelable, and orders addresses by a stored distance. The distance is never
 * computed on its own. setDistancia(GeoPosicao) must be called on each address after its position
 * is set, before sorting means anything. Until then every distance is 0 and all addresses compare
 * equal.
 */
package br.com.cyderio.framework.models;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.cyderio.framework.utils.enums.GeoCodeEnum;

public class Endereco implements Parcelable, Comparable<Endereco> {

    private GeoCodeEnum geoCodeEnum;

    private GeoPosicao geoPosicao;

    private String complemento;
    private String estado;
    private String cidade;
    private String bairro;
    private String numero;
    private String rua;
    private String enderecoCompleto;
    private String cep;
    private String nome;
    private String pais;

    /**
     * Read only by compareTo and its getter. It is not written to the parcel, so it is 0 after
     * unparceling.
     */
    private double distancia;

    public GeoPosicao getGeoPosicao() {
        return geoPosicao;
    }

    public void setGeoPosicao(GeoPosicao geoPosicao) {
        this.geoPosicao = geoPosicao;
    }

    public GeoCodeEnum getGeoCodeEnum() {
        return geoCodeEnum;
    }

    public void setGeoCodeEnum(GeoCodeEnum geoCodeEnum) {
        this.geoCodeEnum = geoCodeEnum;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getEstado() {
        // A null state is reported as an empty string, so this getter never returns null.
        // writeToParcel goes through it, so a null state comes back as "" after a parcel round
        // trip.
        return this.estado != null && !this.estado.equals("") ? this.estado : "";
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getRua() {
        return rua;
    }

    public void setRua(String rua) {
        this.rua = rua;
    }

    public String getEnderecoCompleto() {
        return enderecoCompleto;
    }

    public void setEnderecoCompleto(String enderecoCompleto) {
        this.enderecoCompleto = enderecoCompleto;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public double getDistancia() {
        return distancia;
    }

    public void setDistancia(GeoPosicao posicao) {
        // Straight-line distance in degrees that treats latitude and longitude as plane
        // coordinates; for example, positions 0,0 and 3,4 give 5. It needs geoPosicao set on this
        // address and a non-null argument.
        this.distancia = Math.sqrt(Math.pow(this.getGeoPosicao().getLatitude() - posicao.getLatitude() , 2)
                +
                Math.pow(this.getGeoPosicao().getLongitude() - posicao.getLongitude() , 2));
    }
    public void setDistancia(double distancia) {
        this.distancia = distancia;
    }

    public Endereco() {

    }

    public Endereco(GeoCodeEnum geoCodeEnum, GeoPosicao geoPosicao, String complemento, String estado, String cidade, String bairro, String numero, String rua, String enderecoCompleto, String cep, String nome, String pais) {
        this.geoCodeEnum = geoCodeEnum;
        this.geoPosicao = geoPosicao;
        this.complemento = complemento;
        this.estado = estado;
        this.cidade = cidade;
        this.bairro = bairro;
        this.numero = numero;
        this.rua = rua;
        this.enderecoCompleto = enderecoCompleto;
        this.cep = cep;
        this.nome = nome;
        this.pais = pais;
    }

    public Endereco(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is written as its int code, so geoCodeEnum must be set before parceling. Fields
        // go out in a fixed order that readFromParcel must repeat exactly, so a new field has to
        // be added at the same place in both.
        dest.writeInt(getGeoCodeEnum().getInt());
        dest.writeParcelable(getGeoPosicao(), flags);
        dest.writeString(getComplemento());
        dest.writeString(getEstado());
        dest.writeString(getCidade());
        dest.writeString(getBairro());
        dest.writeString(getNumero());
        dest.writeString(getRua());
        dest.writeString(getEnderecoCompleto());
        dest.writeString(getCep());
        dest.writeString(getNome());
        dest.writeString(getPais());
    }

    private void readFromParcel(Parcel in) {
        setGeoCodeEnum(GeoCodeEnum.from(in.readInt()));
        // Passing the class loader of GeoPosicao lets the nested parcelable's class be found when
        // it is read back.
        setGeoPosicao(in.readParcelable(GeoPosicao.class.getClassLoader()));
        setComplemento(in.readString());
        setEstado(in.readString());
        setCidade(in.readString());
        setBairro(in.readString());
        setNumero(in.readString());
        setRua(in.readString());
        setEnderecoCompleto(in.readString());
        setCep(in.readString());
        setNome(in.readString());
        setPais(in.readString());
    }

    public static final Parcelable.Creator<Endereco> CREATOR = new Parcelable.Creator<Endereco>() {
        @Override
        public Endereco createFromParcel(Parcel in) {
            return new Endereco(in);
        }

        @Override
        public Endereco[] newArray(int size) {
            return new Endereco[size];
        }
    };

    @Override
    public int compareTo(Endereco o) {
        // Ascending by distancia, so sorting a list puts the nearest address first. Equal
        // distances return 0, with no tie-break on any other field.
        if (this.distancia < o.getDistancia())
            return -1;
        else if (this.distancia > o.getDistancia())
            return 1;

        return 0;
    }
}
