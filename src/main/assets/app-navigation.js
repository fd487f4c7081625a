// The page's side of back navigation. On a back press with a dialog open, MainActivity dispatches
// a cancelable Escape keydown on document and keeps the press only if the event was
// default-prevented. An Escape that nothing has prevented by the time it reaches window closes the
// topmost open <dialog>.
window.addEventListener('keydown', (event) => {
  if (event.key !== 'Escape' || event.defaultPrevented) return;
  const openDialogs = document.querySelectorAll('dialog[open]');
  if (openDialogs.length === 0) return;
  openDialogs[openDialogs.length - 1].close();
  event.preventDefault();
});
