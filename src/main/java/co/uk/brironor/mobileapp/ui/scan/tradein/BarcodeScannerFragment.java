package co.uk.brironor.mobileapp.ui.scan.tradein;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.TradeInResponse;
import co.uk.brironor.mobileapp.service.ServiceListener;
import co.uk.brironor.mobileapp.service.ServiceProvider;
import co.uk.brironor.mobileapp.service.ServiceResponse;
import co.uk.brironor.mobileapp.ui.custom.CustomFragment;
import co.uk.brironor.mobileapp.util.Constants;
import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.TagHelper;
import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.error.ErrorManager;
import co.uk.brironor.mobileapp.util.error.GameError;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Reads barcodes from the camera preview and looks up their trade-in value, the same lookup that
 * EnterBarcodeFragment makes for a typed barcode.
 */
public class BarcodeScannerFragment extends CustomFragment implements ServiceListener, Camera.PreviewCallback,
        SurfaceHolder.Callback {

    private SurfaceView cameraPreview;

    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    private boolean surfaceReady;
    private boolean permissionRequested;

    /**
     * False while a lookup is in flight. The last barcode is not looked up again until the next
     * resume, so one barcode gives one request; one whose lookup failed is forgotten, so it can be
     * scanned again. Frames are read only while no alert covers the screen.
     */
    private boolean scanning;
    private String lastBarcode;

    private final MultiFormatReader reader = new MultiFormatReader();

    public BarcodeScannerFragment() {
        super("TRADE IN", TagHelper.TAG_TRADE_IN_SCANNER, "TRADE_IN");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_barcode_scanner, container, false);
        cameraPreview = rootView.findViewById(R.id.cameraPreview);
        cameraPreview.getHolder().addCallback(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hidden fragments also resume with the activity; the camera is for the top one only
        if (getContext() == null || isHidden()) {
            return;
        }
        // The modal entry comes here without asking first. Asked once, so a refusal is not
        // asked again on every resume.
        if (!isPermissionGranted(Constants.PERMISSION_CAMERA_REQUEST)) {
            if (!permissionRequested) {
                permissionRequested = true;
                requestPermission(Constants.PERMISSION_CAMERA_REQUEST);
            }
            return;
        }
        lastBarcode = null;
        startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCamera();
    }

    private void startCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                Logger.e(logTag, "Failed to open the camera", e);
            }
            if (camera == null) {
                ErrorManager.displayError(getContext(), GameError.ERR_APP_CAMERA_FEED_FAILED);
                return;
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setDisplayOrientation(90);
        }
        scanning = true;
        camera.setOneShotPreviewCallback(this);
        startPreview();
    }

    private void startPreview() {
        if (camera != null && surfaceReady) {
            try {
                camera.setPreviewDisplay(cameraPreview.getHolder());
                camera.startPreview();
            } catch (IOException e) {
                Logger.e(logTag, "Failed to start the camera preview", e);
                ErrorManager.displayError(getContext(), GameError.ERR_APP_CAMERA_FEED_FAILED);
            }
        }
    }

    private void stopCamera() {
        scanning = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    //*****************************************************
    // Camera
    //*****************************************************

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Decodes an NV21 preview frame, as it comes and turned a quarter (the preview is shown in
     * portrait), then asks for the next frame.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        if (scanning && data != null && previewWidth > 0 && getActivity().hasWindowFocus()) {
            String barcode = decode(data, previewWidth, previewHeight);
            if (barcode == null) {
                barcode = decode(rotate(data, previewWidth, previewHeight), previewHeight, previewWidth);
            }
            if (barcode != null && !barcode.equals(lastBarcode)) {
                lastBarcode = barcode;
                barcodeScanned(barcode);
            }
        }
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    private String decode(byte[] data, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * Turns the luminance plane of a frame clockwise by a quarter.
     */
    private static byte[] rotate(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[y * width + x];
            }
        }
        return rotated;
    }

    //*****************************************************
    // Trade-in lookup
    //*****************************************************

    /**
     * Looks up the trade-in value of a scanned barcode.
     */
    public void barcodeScanned(String barcode) {
        scanning = false;
        // The HUD shows only when the request is actually made
        if (Util.isNetworkAvailable(getContext(), true)) {
            Util.showProgressHUD(getContext());
            ServiceProvider.getTradeInValue(getContext(), barcode, this);
        } else {
            lastBarcode = null;
            scanning = true;
        }
    }

    @Override
    public void serviceResponseSuccess(ServiceResponse response) {
        Util.hideProgressHUD();

        if (getContext() == null) {
            return;
        }
        scanning = true;

        EnterBarcodeFragment.showTradeInResponse(this, (TradeInResponse) response.getResult());
    }

    @Override
    public void serviceResponseError(ServiceResponse response) {
        Util.hideProgressHUD();

        if (getContext() == null) {
            return;
        }
        scanning = true;
        lastBarcode = null;

        if (!ErrorManager.displayIfNetworkError(getContext(), response.getError())) {
            ErrorManager.logError(response.getError(), "Failed to retrieve trade in value " + response.getRequest().getRequestData().toString(), null);
            ErrorManager.displayError(getContext(), GameError.ERR_SERVICE_GET_TRADE_IN_VALUE);
        }
    }
}
