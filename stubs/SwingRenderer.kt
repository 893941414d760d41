/*
 * STAND-IN: not the game's real renderer. A plain Swing window whose panel implements
 * unnamed.IRenderer with Java2D, so that the client can be run and looked at.
 */
package stubs

import unnamed.IRenderer
import util.Vec2d
import view.quickgraphics.RichString
import view.quickgraphics.SimpleColor
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Dimension
import java.awt.Font
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.geom.AffineTransform
import java.awt.geom.Ellipse2D
import java.awt.geom.Line2D
import java.awt.geom.Rectangle2D
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import javax.swing.JFrame
import javax.swing.JPanel
import javax.swing.SwingUtilities

/**
 * Each frame collects the draw calls with their z; endFrame hands them to the window, which paints
 * them in z order. World positions are drawn relative to camPos unless isAbsolute.
 */
class SwingRenderer(title: String, width: Int, height: Int) : JPanel(), IRenderer {
    val frame = JFrame(title)

    override var camPos = Vec2d()
    override val screenSize: Vec2d get() = Vec2d(width.toDouble(), height.toDouble())

    private var collecting = ArrayList<Pair<Float, (Graphics2D) -> Unit>>()

    @Volatile
    private var painting: List<Pair<Float, (Graphics2D) -> Unit>> = listOf()

    private val images = HashMap<String, BufferedImage?>()

    init {
        preferredSize = Dimension(width, height)
        background = Color.BLACK
        isFocusable = true
        frame.defaultCloseOperation = JFrame.DISPOSE_ON_CLOSE
        frame.add(this)
        frame.pack()
        frame.isVisible = true
        requestFocusInWindow()
    }

    /** Hands the calls collected since the last frame to the window and repaints it. */
    fun endFrame() {
        painting = collecting.sortedBy { it.first }
        collecting = ArrayList()
        repaint()
    }

    override fun paintComponent(g: Graphics) {
        super.paintComponent(g)
        val g2 = g as Graphics2D
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        for ((_, call) in painting) call(g2.create() as Graphics2D)
    }

    private fun add(z: Float, call: (Graphics2D) -> Unit) {
        collecting.add(z to call)
    }

    private fun screen(pos: Vec2d, isAbsolute: Boolean) = if (isAbsolute) pos else pos - camPos

    private fun topLeft(pos: Vec2d, size: Vec2d, isAbsolute: Boolean, posInTopLeft: Boolean) =
        screen(pos, isAbsolute) - if (posInTopLeft) Vec2d() else size / 2.0

    private fun awt(c: SimpleColor) = Color(c.red, c.green, c.blue, c.alpha)

    override fun drawLine(start: Vec2d, end: Vec2d, width: Double, color: SimpleColor, isAbsolute: Boolean, z: Float) {
        val a = screen(start, isAbsolute)
        val b = screen(end, isAbsolute)
        add(z) {
            it.color = awt(color)
            it.stroke = BasicStroke(width.toFloat())
            it.draw(Line2D.Double(a.x, a.y, b.x, b.y))
        }
    }

    override fun drawCircle(pos: Vec2d, radius: Double, lineWidth: Double, color: SimpleColor, isAbsolute: Boolean) {
        val c = screen(pos, isAbsolute)
        add(0f) {
            it.color = awt(color)
            it.stroke = BasicStroke(lineWidth.toFloat())
            it.draw(Ellipse2D.Double(c.x - radius, c.y - radius, radius * 2, radius * 2))
        }
    }

    override fun drawCircleFilled(pos: Vec2d, radius: Double, color: SimpleColor, isAbsolute: Boolean, z: Float) {
        val c = screen(pos, isAbsolute)
        add(z) {
            it.color = awt(color)
            it.fill(Ellipse2D.Double(c.x - radius, c.y - radius, radius * 2, radius * 2))
        }
    }

    override fun drawRect(
        pos: Vec2d, size: Vec2d, lineWidth: Double, color: SimpleColor,
        isAbsolute: Boolean, posInTopLeft: Boolean, z: Float
    ) {
        val p = topLeft(pos, size, isAbsolute, posInTopLeft)
        add(z) {
            it.color = awt(color)
            it.stroke = BasicStroke(lineWidth.toFloat())
            it.draw(Rectangle2D.Double(p.x, p.y, size.x, size.y))
        }
    }

    override fun drawRectFilled(
        pos: Vec2d, size: Vec2d, color: SimpleColor,
        isAbsolute: Boolean, posInTopLeft: Boolean, z: Float
    ) {
        val p = topLeft(pos, size, isAbsolute, posInTopLeft)
        add(z) {
            it.color = awt(color)
            it.fill(Rectangle2D.Double(p.x, p.y, size.x, size.y))
        }
    }

    override fun drawImage(
        imgId: String, pos: Vec2d, size: Vec2d, isAbsolute: Boolean,
        z: Float, posInTopLeft: Boolean, rotation: Float
    ) {
        val image = images.getOrPut(imgId) {
            javaClass.classLoader.getResource(imgId)?.let { ImageIO.read(it) }
        } ?: return
        val p = topLeft(pos, size, isAbsolute, posInTopLeft)
        add(z) {
            it.rotate(rotation.toDouble(), p.x + size.x / 2, p.y + size.y / 2)
            val scale = AffineTransform(size.x / image.width, 0.0, 0.0, size.y / image.height, p.x, p.y)
            it.drawImage(image, scale, null)
        }
    }

    /** pos is the top-left of the text; each character is drawn in its own colour. */
    override fun drawText(text: RichString, pos: Vec2d, size: Double, isAbsolute: Boolean, z: Float) {
        val p = screen(pos, isAbsolute)
        add(z) {
            it.font = Font(Font.SANS_SERIF, Font.PLAIN, size.toInt())
            var x = p.x
            for (c in text.chars) {
                it.color = awt(c.color ?: SimpleColor.WHITE)
                it.drawString(c.character.toString(), x.toFloat(), (p.y + it.fontMetrics.ascent).toFloat())
                x += it.fontMetrics.charWidth(c.character)
            }
        }
    }

    companion object {
        /** Opens the window on the Swing thread. */
        fun open(title: String, width: Int, height: Int): SwingRenderer {
            var renderer: SwingRenderer? = null
            SwingUtilities.invokeAndWait { renderer = SwingRenderer(title, width, height) }
            return renderer!!
        }
    }
}
