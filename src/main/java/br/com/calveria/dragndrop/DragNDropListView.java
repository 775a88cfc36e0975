package br.com.calveria.dragndrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import br.com.calveria.R;

/**
 * A row is dragged by its handle (R.id.ImageView01) and dropped on another row; a tap on its
 * R.id.imgRemoverPapel removes it. While dragging, an image of the row follows the finger.
 */
public class DragNDropListView extends ListView {

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private DragListener mDragListener;

	private View itemArrastado;
	private Bitmap imagemArraste;
	private int posicaoInicial, yArraste, deslocamento;
	private int posicaoRemover = INVALID_POSITION;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	public void setDragListener(DragListener l) {
		mDragListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int acao = ev.getAction();

		if (acao == MotionEvent.ACTION_DOWN) {
			int posicao = pointToPosition(x, y);
			if (posicao != INVALID_POSITION && mDropListener != null && tocou(posicao, R.id.ImageView01, x, y)) {
				iniciarArraste(posicao, y);
				return true;
			}
			if (posicao != INVALID_POSITION && mRemoveListener != null && tocou(posicao, R.id.imgRemoverPapel, x, y)) {
				posicaoRemover = posicao;
				return true;
			}
		} else if (itemArrastado != null) {
			if (acao == MotionEvent.ACTION_MOVE) {
				arrastar(x, y);
			} else if (acao == MotionEvent.ACTION_UP || acao == MotionEvent.ACTION_CANCEL) {
				pararArraste(y, acao == MotionEvent.ACTION_UP);
			}
			return true;
		} else if (posicaoRemover != INVALID_POSITION) {
			// The removal happens only when the finger is lifted on the same row it touched.
			if (acao == MotionEvent.ACTION_UP && mRemoveListener != null && pointToPosition(x, y) == posicaoRemover) {
				mRemoveListener.onRemove(posicaoRemover);
			}
			if (acao == MotionEvent.ACTION_UP || acao == MotionEvent.ACTION_CANCEL) {
				posicaoRemover = INVALID_POSITION;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean tocou(int posicao, int id, int x, int y) {
		View alvo = getChildAt(posicao - getFirstVisiblePosition()).findViewById(id);
		if (alvo == null || alvo.getVisibility() != VISIBLE) {
			return false;
		}
		Rect area = new Rect();
		alvo.getDrawingRect(area);
		offsetDescendantRectToMyCoords(alvo, area);
		return area.contains(x, y);
	}

	private void iniciarArraste(int posicao, int y) {
		View item = getChildAt(posicao - getFirstVisiblePosition());
		// The image is taken before onStartDrag, because the listeners hide the row.
		imagemArraste = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
		item.draw(new Canvas(imagemArraste));
		itemArrastado = item;
		posicaoInicial = posicao;
		deslocamento = y - item.getTop();
		yArraste = y;
		if (mDragListener != null) {
			mDragListener.onStartDrag(item);
		}
		invalidate();
	}

	private void arrastar(int x, int y) {
		yArraste = y;
		if (mDragListener != null) {
			mDragListener.onDrag(x, y, this);
		}
		// Near the top or bottom edge the list scrolls so rows off screen can be reached.
		int borda = getHeight() / 6;
		if (y < borda) {
			smoothScrollBy(-borda / 3, 50);
		} else if (y > getHeight() - borda) {
			smoothScrollBy(borda / 3, 50);
		}
		invalidate();
	}

	private void pararArraste(int y, boolean soltou) {
		if (mDragListener != null) {
			mDragListener.onStopDrag(itemArrastado);
		}
		itemArrastado = null;
		imagemArraste = null;
		invalidate();

		// The drop goes to the last visible row whose top is above the finger, so a drop above the
		// list lands on the first visible row and one below it on the last.
		int posicaoFinal = getFirstVisiblePosition();
		for (int i = 1; i < getChildCount(); i++) {
			if (getChildAt(i).getTop() <= y) {
				posicaoFinal = getFirstVisiblePosition() + i;
			}
		}
		if (soltou && mDropListener != null) {
			mDropListener.onDrop(posicaoInicial, posicaoFinal);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (imagemArraste != null) {
			canvas.drawBitmap(imagemArraste, 0, yArraste - deslocamento, null);
		}
	}
}
