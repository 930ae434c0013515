package com.vallavo.vallavo

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Environment
import android.text.Html
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Random

class ImageActivity : AppCompatActivity() {

    private lateinit var imageView: ImageView
    private lateinit var textView: TextView
    private lateinit var botao_compartilhar_imagem: Button
    private lateinit var botao_compartilhar_texto: Button
    private lateinit var shareButton: Button
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)
        // Obtém a instância do Firebase Analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // Cria um Bundle para enviar informações
        val bundle = Bundle().apply {
            putString("Kotlin_Imagem_Entrada", null)
        }
        // Envia o evento
        firebaseAnalytics.logEvent("Kotlin_Imagem_Entrada", bundle)


        // Oculta a propria Action Bar da aplicação
        supportActionBar?.hide()

        // Oculta a barra de status (modo fullscreen imersivo)
        val decorView = window.decorView
        val uiOptions = (View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        decorView.systemUiVisibility = uiOptions

        imageView = findViewById(R.id.imageView)
        textView = findViewById(R.id.textView)
        botao_compartilhar_texto = findViewById(R.id.compartilhar_texto)
        botao_compartilhar_imagem = findViewById(R.id.compartilhar_imagem)

        val images = listOf(
            "image1_local.jpg",
            "image2_local.jpg",
            "image3_local.jpg",
            "image4_local.jpg",
            "image5_local.jpg",
            "image6_local.jpg",
            "image7_local.jpg",
            "image8_local.jpg",
            "image9_local.jpg",
            "image10_local.jpg"
        )


        // Para escolher uma imagem aleatória da lista
        val randomImage = images[Random().nextInt(images.size)]

        // Caminho da imagem aleatória nos assets, carregada com o Glide
        val imagePath = "file:///android_asset/www/images/$randomImage"

        // Recebe a mensagem passada pelo Intent em formato HTML
        val htmlCaption = intent.getStringExtra("caption")
        Glide.with(this)
            .load(imagePath)
            .into(imageView)

        // Exibe a mensagem Html no TextView
        textView.text = Html.fromHtml(htmlCaption)


        // Define o tamanho inicial do texto do TextView
        textView.textSize = 24f

        // Controla o tamanho da fonte do TextView com base na SeekBar
        val seekBarTextSize = findViewById<SeekBar>(R.id.seekBarTextSize)
        seekBarTextSize.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress is applied in sp, and progress 0 makes the text invisible.
                textView.textSize = progress.toFloat()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Não é necessário implementar, mas a função deve ser fornecida
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Não é necessário implementar, mas a função deve ser fornecida
            }
        })

        botao_compartilhar_imagem.setOnClickListener { compartilhar_imagem() }
        botao_compartilhar_texto.setOnClickListener { compartilhar_texto() }
    }

    // Método necessário para o bom funcionamento da função "getBitmapFromView"
    private fun createStaticLayout(text: CharSequence, paint: Paint, width: Int): StaticLayout {
        return StaticLayout.Builder.obtain(text, 0, text.length, TextPaint(paint), width)
                .setLineSpacing(0f, 1.0f) // Ajuste o espaçamento entre as linhas aqui
                .setAlignment(Layout.Alignment.ALIGN_CENTER) // Defina a orientação da linha aqui
                .setIncludePad(false)
                .setEllipsize(null)
                .setMaxLines(Integer.MAX_VALUE)
                .build()
    }

    private fun getBitmapFromView(): Bitmap {
        // Glide's drawable is cast to BitmapDrawable and copied as mutable ARGB_8888, because
        // Canvas needs a mutable bitmap, and drawing on the copy leaves the displayed image
        // unchanged.
        val bitmap = (imageView.drawable as BitmapDrawable).bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(bitmap)

        val paint = Paint()
        paint.color = Color.BLACK
        paint.isAntiAlias = true
        paint.textAlign = Paint.Align.LEFT  // Ancorar o texto no lado esquerdo

        // Calcule a largura desejada para o texto, considerando uma margem
        val margem = 20  // Você pode ajustar isso conforme desejar
        val larguraDesejada = bitmap.width - 2 * margem  // Ajuste de acordo com a margem
        val larguraDisponivel = larguraDesejada - textView.paddingStart  // Subtraia o recuo esquerdo
        // The scaledDensity factors cancel, so this is 0.75 of the TextView size in pixels. For
        // example, 24sp at scaledDensity 2.0 is 48px on screen, giving 36px on the bitmap.
        paint.textSize = textView.textSize / resources.displayMetrics.scaledDensity *0.75f *  resources.displayMetrics.scaledDensity

        val larguraTexto = canvas.width
        val alturaTexto = canvas.height
        val descent = paint.descent()
        val ascent = paint.ascent()
        val alturaTextoTotal = descent - ascent
        val x =  larguraTexto / 2f  // Posição horizontal no centro
        val y = (alturaTexto - alturaTextoTotal) / 2f - ascent  // Posição vertical no centro
        val text = textView.text

        // Crie um StaticLayout para dividir o texto em várias linhas com base na largura do bitmap
        val staticLayout = createStaticLayout(text, paint, larguraDisponivel - textView.paddingEnd)

        // Ajuste a posição X e Y conforme necessário
        val x_offset = 20f + textView.paddingStart
        // This centers the block vertically. It goes negative when the layout is taller than the
        // image, pushing both ends outside the canvas.
        val y_offset = (bitmap.height - staticLayout.height) / 2f

        // Desenhe o texto no canvas, começando do lado esquerdo
        canvas.translate(x_offset, y_offset)
        staticLayout.draw(canvas)

        return bitmap
    }

    private fun saveBitmapToFile(bitmap: Bitmap): File {
        val directory = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images")
        if (!directory.exists()) {
            // On any failure this returns File("") instead of throwing, so the caller never gets
            // an exception from here.
            if (!directory.mkdirs()) return File("")
        }

        // A fixed name means each share overwrites the previous image.
        val file = File(directory, "image_with_text.jpg")

        try {
            FileOutputStream(file).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                outputStream.flush()
            }
            return file
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return File("")
    }

    private fun compartilhar_imagem() {
        // Cria um Bundle para enviar informações
        val bundle = Bundle().apply {
            putString("Kotlin_Imagem_Imagem_Compartilhado", null)
        }

        // Envia o evento
        firebaseAnalytics.logEvent("Kotlin_Imagem_Imagem_Compartilhado", bundle)

        if (imageView.drawable == null || textView.text == null) {
            Toast.makeText(this, "Erro ao carregar a imagem ou o texto", Toast.LENGTH_SHORT).show()
            return
        }

        val bitmap = getBitmapFromView()
        val tempFile = saveBitmapToFile(bitmap)

        try {
            val uri = FileProvider.getUriForFile(
                    this,
                    "com.vallavo.vallavo.fileprovider",
                    tempFile
            )

            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = "image/jpeg"
            // This lets the receiving app read the content URI without storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            val chooserIntent = Intent.createChooser(intent, "Compartilhar imagem")

            // The inner ACTION_SEND intent is checked rather than the chooser, since only it
            // reveals whether any app accepts the share.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(chooserIntent)
            } else {
                // Nenhum aplicativo adequado foi encontrado para lidar com a intenção
                Toast.makeText(this, "Nenhum aplicativo disponível para compartilhamento", Toast.LENGTH_SHORT).show()
            }
        } catch (e: IllegalArgumentException) {
            // Isso acontecerá se o FileProvider não estiver configurado corretamente
            Toast.makeText(this, "Falha ao compartilhar a imagem. Por favor, tente novamente.", Toast.LENGTH_SHORT).show()
        }
    }

    private fun compartilhar_texto() {
            // Cria um Bundle para enviar informações
            val bundle = Bundle().apply {
                putString("Kotlin_Imagem_Texto_Compartilhado", null)
            }

            // Envia o evento
            firebaseAnalytics.logEvent("Kotlin_Imagem_Texto_Compartilhado", bundle)


            if (textView.text == null) {
            Toast.makeText(this, "Erro ao carregar o texto", Toast.LENGTH_SHORT).show()
            return
        }

        // Interpolating textView.text yields a plain String, so HTML styling from the caption is
        // dropped. The link comes before the text.
        val sharedText = "\n \n \n ${   getString(R.string.link_do_aplicativo)}\n \n ${textView.text}"

        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_TEXT, sharedText)
        intent.type = "text/plain"

        val chooserIntent = Intent.createChooser(intent, "Compartilhar texto")

        if (intent.resolveActivity(packageManager) != null) {
            startActivity(chooserIntent)
        } else {
            // Nenhum aplicativo adequado foi encontrado para lidar com a intenção
            Toast.makeText(this, "Nenhum aplicativo disponível para compartilhamento", Toast.LENGTH_SHORT).show()
        }
    }
}
