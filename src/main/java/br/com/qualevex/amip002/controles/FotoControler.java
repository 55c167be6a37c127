/*
 * Lets the user replace a profile photo by taking one with the camera or picking one from the
 * gallery, then cropping it. The cropped image is shown in the ImageView with its EXIF rotation
 * applied and sent as Base64 through CadastroRequisicaoServico. On success, the returned URL is
 * stored on the user and saved. A single temp file, created by the constructor, is shared by the
 * whole flow: the camera writes into it, and the crop result falls back to reading it. The host
 * activity starts each step for a result, so it must pass every result back to onActivityResult
 * for the flow to continue.
 */
package br.com.qualevex.amip002.controles;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.servicos.rmtc.CadastroRequisicaoServico;
import br.com.qualevex.amip002.util.Constantes;
import br.com.qualevex.amip002.util.PermissoesUtil;
import br.com.qualevex.amip002.util.StaticsUtils;

import com.android.volley.Response;

import java.io.File;

public class FotoControler {

    /**
     * Host activity. Gallery pick, crop and upload all go through getActivity(), which casts it to
     * MainActivity, so those paths need a MainActivity.
     */
    private final Activity activity;
    /**
     * Created once per controller and reused for every photo this instance handles, so each new
     * camera shot overwrites the previous one.
     */
    private final File arquivoTemporario;
    private final ImageView fotoImageview;

    public FotoControler(final Activity activity, ImageView fotoImageview) {
        this.activity = activity;
        this.fotoImageview = fotoImageview;
        // The file is created right away, so the activity must already be able to give its
        // external files directory.
        this.arquivoTemporario = createImageFile();
    }

    /**
     * Each of the three options dismisses the dialog before it acts, so the dialog is gone before
     * the camera or gallery opens.
     */
    public void chamaDialogCameraGarelia() {
       final Dialog dialog = new Dialog(activity);
        dialog.setTitle(activity.getResources().getString(R.string.alterar_foto_perfil));
        dialog.setContentView(R.layout.dialog_camera_galeria);

        final RelativeLayout layoutCamera = dialog.findViewById(R.id.relative_tirar_foto);
        RelativeLayout layoutImagem = dialog.findViewById(R.id.relative_buscar_galeria);
        RelativeLayout layoutVoltar = dialog.findViewById(R.id.relative_voltar);

        layoutCamera.setOnClickListener(view -> {
            dialog.dismiss();
            takePhoto();
        });

        layoutImagem.setOnClickListener(view -> {
            dialog.dismiss();
            pickGallery();
        });

        layoutVoltar.setOnClickListener(view -> dialog.dismiss());

        // A dialog is not shown for an activity that is already finishing.
        if (!activity.isFinishing()) dialog.show();
    }

    public void takePhoto() {
        try {
            // Without file permission the request is only made with REQUEST_TIRAR_FOTO, and no
            // camera is opened in this call.
            if (PermissoesUtil.isPossuiPermissaoArquivos(activity)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image into the temp file rather than returning it in
                // the Intent. That is why the TIRAR_FOTO result reads the file and ignores data.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "br.com.qualevex.amip002", arquivoTemporario));
                activity.startActivityForResult(intent, Constantes.TIRAR_FOTO);
            } else PermissoesUtil.solicitaPermissoes(activity, PermissoesUtil.REQUEST_TIRAR_FOTO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } catch (Exception e) {
            // Covers failures such as no app handling the capture intent or the FileProvider
            // rejecting the file.
            Toast.makeText(activity, activity.getResources().getString(R.string.erro_abrir_camera), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    public void pickGallery() {
        try {
            if (PermissoesUtil.isPossuiPermissaoArquivos(activity)) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "br.com.qualevex.amip002", arquivoTemporario));
                // The picked image's content URI comes back in the result data, and the
                // BUSCAR_GALERIA case passes it on to the crop.
                getActivity().startActivityForResult(intent, Constantes.BUSCAR_GALERIA);
            } else PermissoesUtil.solicitaPermissoes(activity, PermissoesUtil.REQUEST_ARQUIVOS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } catch (Exception e) {
            Toast.makeText(activity, activity.getResources().getString(R.string.erro_abrir_galeria), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Flow: TIRAR_FOTO (camera) or BUSCAR_GALERIA (gallery) leads to a crop, which comes back as
     * REQUEST_CROP. Other codes are ignored. Any exception is swallowed, so a cancelled pick with
     * null data ends silently.
     */
    public void onActivityResult(int requestCode, Intent data) {
        // Built for every result, including codes that are ignored.
        CadastroRequisicaoServico cadastroRequisicaoServico = new CadastroRequisicaoServico(activity);
        try {
            // Default options, used only by the temp-file fallback decode.
            BitmapFactory.Options options = new BitmapFactory.Options();

            switch (requestCode) {
                case Constantes.TIRAR_FOTO:
                    // The URI is rebuilt from the temp file with the same authority takePhoto
                    // used, so the crop reads the image the camera just wrote.
                    cropPhoto(FileProvider.getUriForFile(activity, "br.com.qualevex.amip002", arquivoTemporario));
                    break;
                case Constantes.BUSCAR_GALERIA:
                    // If the pick was cancelled, data is null and this throws, which ends the flow
                    // in the catch.
                    cropPhoto(data.getData());
                    break;
                case Constantes.REQUEST_CROP:
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        // Asks the provider for the DATA column to turn the crop's content URI
                        // into a file path that BitmapFactory and ExifInterface can open.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        if (selectedImage != null) {
                            Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);

                            if (cursor != null) {
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                // The path is null when the cursor has no row or the provider has
                                // no DATA column; for example, columnIndex -1 gives null without
                                // any read.
                                String pathImage = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                                cursor.close();
                                // Without a path the temp-file fallback below is used.
                                if (pathImage != null) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(pathImage);
                                    // The bitmap shown, with its EXIF rotation, is the one uploaded.
                                    bitmap = setImageSelected(bitmap, pathImage);
                                    // The rotated bitmap is encoded to Base64 and uploaded;
                                    // successSendPhoto runs only when the server answers
                                    // successfully.
                                    cadastroRequisicaoServico.adicionarFoto(getActivity().user, StaticsUtils.converterBase64(bitmap), successSendPhoto());
                                    // Returning here skips the temp-file fallback, so only one
                                    // upload happens per crop result.
                                    return;
                                }
                            }
                        }
                    }

                    // Sem caminho retornado pelo recorte, usa o arquivo temporário
                    Bitmap bitmap = BitmapFactory.decodeFile(arquivoTemporario.getPath(), options);
                    // EXIF is read from the temp file's path, which matches the bitmap just
                    // decoded from it.
                    bitmap = setImageSelected(bitmap, arquivoTemporario.getPath());
                    cadastroRequisicaoServico.adicionarFoto(getActivity().user, StaticsUtils.converterBase64(bitmap), successSendPhoto());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * createTempFile adds a unique number between the prefix and ".jpg" in the app's external
     * Pictures directory. If that throws, a fixed name in the external storage root is used
     * instead, so every instance that falls back shares one file.
     */
    private File createImageFile() {
        try {
            return File.createTempFile("fotoTemporaria", ".jpg", activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        } catch (Exception e) {
            return new File(Environment.getExternalStorageDirectory(), "fotoTemporaria" + ".jpg");
        }
    }

    /**
     * Only 90/180/270 EXIF rotations are applied. Mirrored or undefined orientations keep an
     * identity matrix. If anything fails, the unrotated bitmap is shown. Returns the bitmap shown.
     */
    private Bitmap setImageSelected(Bitmap bitmap, String pathImage) {
        try {
            // Orientation is read from the file on disk, because a decoded Bitmap carries no EXIF
            // data.
            ExifInterface exif = new ExifInterface(pathImage);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }

            // A 90 or 270 rotation swaps the dimensions; for example, a 300x400 bitmap becomes
            // 400x300. Filtering smooths the rotated pixels.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            fotoImageview.setImageBitmap(bitmap);
        } catch (Exception ex) {
            fotoImageview.setImageBitmap(bitmap);
        }
        return bitmap;
    }

    /**
     * Starts the camera app's crop action and asks it for a 300x300 square (aspect 1:1, scaled).
     * The result returns as REQUEST_CROP.
     */
    private void cropPhoto(Uri fotoUri) {
        Intent i = new Intent("com.android.camera.action.CROP");
        i.setDataAndType(fotoUri, "image/*");
        i.putExtra("outputX", 300);
        i.putExtra("outputY", 300);
        i.putExtra("aspectX", 1);
        i.putExtra("aspectY", 1);
        i.putExtra("scale", true);
        // Without the read grant, the crop app could not open the FileProvider URI that belongs to
        // this app.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getActivity().startActivityForResult(i, Constantes.REQUEST_CROP);
    }

    /**
     * The server response string becomes the user's photo URL. Saving comes after it, so the
     * stored status includes the new URL.
     */
    private Response.Listener<String> successSendPhoto() {
        return response -> {
            getActivity().user.setStrUrlFoto(response);
            getActivity().salvaStatusUsuarioAtual();
        };
    }

    /**
     * The cast throws ClassCastException if the activity is not a MainActivity.
     */
    protected MainActivity getActivity() {
        return ((MainActivity) activity);
    }
}
