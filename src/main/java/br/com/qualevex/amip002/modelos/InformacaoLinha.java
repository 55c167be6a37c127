/*
 * Gson maps the JSON keys Linha, Destino, Proximo and Seguinte onto these fields, and Proximo and
 * Seguinte each hold a DetalheLinha. Both classes are Parcelable, but the outer class parcels only
 * linha and destino, so proximo and seguinte come back null after passing through a Parcel. Text
 * getters return "" in place of values that StringsUtils.isNullOrEmpty flags.
 */
package br.com.qualevex.amip002.modelos;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.qualevex.amip002.util.StringsUtils;

import com.google.gson.annotations.SerializedName;

public class InformacaoLinha implements Parcelable {

	@SerializedName("Proximo")
	private DetalheLinha proximo;

	@SerializedName("Seguinte")
	private DetalheLinha seguinte;

	@SerializedName("Linha")
	private String linha;

	@SerializedName("Destino")
	private String destino;

	/**
	 * Reads fields in the same order writeToParcel writes them, linha then destino; changing
	 * either side alone shifts every value.
	 */
	private InformacaoLinha(Parcel p) {
		linha = p.readString();
		destino = p.readString();
	}

	public String getLinha() {
		return linha;
	}

	public String getDestino() {
		return StringsUtils.isNullOrEmpty(destino) ? "" : destino;
	}

	public DetalheLinha getProximo() {
		return proximo;
	}

	public DetalheLinha getSeguinte() {
		return seguinte;
	}

	/**
	 * Static nested class, so the framework can read its static CREATOR back from a parcel.
	 */
	public static class DetalheLinha implements Parcelable {

		@SerializedName("Qualidade")
		private String qualidade;

		@SerializedName("NumeroOnibus")
		private String numeroOnibus;

		@SerializedName("PrevisaoChegada")
		private String previsaoChegada;

		/**
		 * The read order qualidade, numeroOnibus, previsaoChegada must match writeToParcel below.
		 */
		DetalheLinha(Parcel parcel) {
			qualidade = parcel.readString();
			numeroOnibus = parcel.readString();
			previsaoChegada = parcel.readString();
		}

		public String getQualidade() {
			return StringsUtils.isNullOrEmpty(qualidade) ? "" : qualidade;

		}

		public String getNumeroOnibus() {
			return StringsUtils.isNullOrEmpty(numeroOnibus) ? "" : numeroOnibus;
		}

		public String getPrevisaoChegada() {
			return StringsUtils.isNullOrEmpty(previsaoChegada) ? ""
					: previsaoChegada;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(qualidade);
			dest.writeString(numeroOnibus);
			dest.writeString(previsaoChegada);

		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Creator the framework uses to rebuild DetalheLinha instances and arrays from a Parcel.
		 */
		public static final Parcelable.Creator<DetalheLinha> CREATOR = new Parcelable.Creator<DetalheLinha>() {
			@Override
			public DetalheLinha createFromParcel(Parcel p) {
				return new DetalheLinha(p);
			}

			@Override
			public DetalheLinha[] newArray(int size) {
				return new DetalheLinha[size];
			}
		};

	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the raw fields rather than the getter output, so a null destino stays null across the
	 * parcel and getDestino still maps it to "".
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(linha);
		dest.writeString(destino);
	}

	public static final Parcelable.Creator<InformacaoLinha> CREATOR = new Parcelable.Creator<InformacaoLinha>() {
		@Override
		public InformacaoLinha createFromParcel(Parcel p) {
			return new InformacaoLinha(p);
		}

		@Override
		public InformacaoLinha[] newArray(int size) {
			return new InformacaoLinha[size];
		}
	};

}
